/*
 * Offers an init method that takes no arguments; its body is empty, so calling it has no effect.
 */
package io.zaldavia.onedata.loadgen.model;

public class Initializer {

    public void init(){
    }
}
