package com.melsanor.jvueserver.collaboration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs the main method of a class and prints its output as one answer line for ChildJvm,
 * the lines joined with "|".
 */
public class LinePrinter {

	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// args[0] names the class whose main is run; the remaining arguments are passed on to it.
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
		System.setOut(out);
		// Splitting on any line break turns the whole output into one answer line. String.split
		// drops a trailing empty part, so a final line break adds no "|".
		out.println("@ " + String.join("|", buffer.toString().split("\\R")));
		out.flush();
	}
}
