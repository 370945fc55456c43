package com.evtavel.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A writer that substitutes a string of the form %%keyname%% with
 * the string value of the key found in the internal Map.
 *
 */
public class SubstitutionWriter extends TextLineFilterWriter {

	private HashMap m_replacementMap;
	private String m_sEscapeString;

	private static final String DEFAULT_ESCAPE_STRING = "%%";

	/**
	 * Construct a SubstitutionWriter that writes to the indicated Writer.
	 *
	 * <p>
	 * When writing a String, it will check for keys of the form
	 *  "%%" + key + "%%" and if found, replace it with the ensuing substitution
	 * for that key, as extracted from the given properties instance.
	 *
	 * @param out Writer to write to
	 * @param sEscapeString the string used, repeated, to escape contiguous key strings
	 * @param replacementMap the map of value pairs to check for substitution
	 */
	public SubstitutionWriter(Writer out, String sEscapeString, HashMap replacementMap) {
		super(out);

		// The escape string appears on both sides of a key. With "%%", the text "%%name%%" is
		// replaced by the value mapped to "name".
		m_sEscapeString = sEscapeString;
		m_replacementMap = replacementMap;
	}

	/**
	 * Construct a SubstitutionWriter that writes to the indicated Writer
	 * using the default delimiter string "%%".
	 *
	 * <p>
	 * When writing a String, it will check for keys of the form
	 *  "%%" + key + "%%" and if found, replace it with the ensuing substitution
	 * for that key, as extracted from the given properties instance.
	 *
	 * @param out Writer to write to
	 * @param replacementMap the map of value pairs to check for substitution
	 */
	public SubstitutionWriter(Writer out, HashMap replacementMap) {
		this(out, DEFAULT_ESCAPE_STRING, replacementMap);
	}

	/**
	 * Parse the line and map to the internal Map.
	 *
	 */
	protected String filterLine(String sLine) {
		return StringUtility.mapReplace(sLine, m_replacementMap, m_sEscapeString);
	}

	/**
	 * For testing or command line use, substitute key names of the
	 * form %%key%% with their corresponding map entry definitions.
	 *
	 * <pre>
	 * syntax: SubstitutionWriter [input file] <name=value> ...</pre>
	 *
	 * @param args command line arguments (the first is the input file
	 *	   name, the rest are name=value pairs)
	 */
	public static void main(String[] args) {
		try {
			// Without an input file name there is nothing to read, so the program exits with
			// status -1.
			if (1 > args.length) {
				System.out.println("usage: SubstitutionWriter [input file] <name=value> ...");
				System.exit(-1);
			}

			//
			// build a map from the rest of the args
			//

			HashMap replacementMap = new HashMap();

			if (1 < args.length) {
				for (int i = 1; i < args.length; i++) {
					// Every "=" splits, so "a=b=c" stores a -> b. "a=" and "=b" give only one
					// token and are skipped.
					StringTokenizer tokenizer = new StringTokenizer(args[i], "=");
					if (2 <= tokenizer.countTokens()) {

						String sKey = tokenizer.nextToken();
						String sValue = tokenizer.nextToken();

						replacementMap.put(sKey, sValue);
					}
				}
			}

			// This goes to System.out ahead of the substituted text, so it is the first line of
			// the output.
			System.out.println("replacement Map: " + replacementMap.toString());

			BufferedReader reader = new BufferedReader(new FileReader(args[0]));
			// The PrintWriter wraps System.out, so the substituted text is written to the console.
			SubstitutionWriter writer = new SubstitutionWriter(new PrintWriter(System.out), replacementMap);

			IoUtility.copyReaderToWriter(reader, writer, -1, true, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
