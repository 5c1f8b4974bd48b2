package io.zaldavia.onedata.loadgen;

import io.zaldavia.onedata.loadgen.d.LoadRunner;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the context, runs one load job with the --name=value arguments as its params and the
 * --owner project id, and exits when the job ends.
 */
@SpringBootApplication
public class LoadgenApplication {

	public static void main(String[] args) {

		ConfigurableApplicationContext context = SpringApplication.run(LoadgenApplication.class, args);

		ApplicationArguments arguments = context.getBean(ApplicationArguments.class);
		Map<String, String> params = new HashMap<>();
		for (String name : arguments.getOptionNames()) {
			params.put(name, String.join(",", arguments.getOptionValues(name)));
		}

		new LoadRunner(params, params.get("owner")).run();

		System.exit(SpringApplication.exit(context));

	}

}
