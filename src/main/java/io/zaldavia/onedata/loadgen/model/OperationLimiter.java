/*
 * Kinds of limit on a load task: a time span in one of three units, or a fixed number of
 * operations.
 */
package io.zaldavia.onedata.loadgen.model;

public enum OperationLimiter {
	TIME_IN_MINUTES,
	TIME_IN_SECONDS,
	TIME_IN_HOURS,
	NUMBER_OF_OPS;
}
