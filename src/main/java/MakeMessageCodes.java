import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads a properties file specified on the command line and
 * creates a Java interface, a Perl package or a C include file
 * that maps message IDs to codes.
 */
public class MakeMessageCodes {


	/** Produce C include file? */
	private static boolean optC = false;

	/** Produce Java interface? */
	private static boolean optJava = false;

	/** Produce Perl package? */
	private static boolean optPerl = false;
	
	/** The name of the properties file to read. */
	private static String optFilename = null;


	/**
	 * Produce C output of the message definitions.
	 * @param messageNames a sorted list of message names.
	 */
	private static void cOutput(Vector messageNames) {
		
		// Loop through the message names.
		Enumeration e = messageNames.elements();
		// Codes are numbered from 0 in sorted order, so adding or removing a property renumbers
		// every code that sorts after it.
		int messageNameIndex = 0;
		while (e.hasMoreElements()) {
			
			// Get the current message name.
			String fullMessageName = (String) e.nextElement();
			
			// Construct a message code with invalid characters replaced.
			String messageCode = 
				"MSG_" + replaceInvalidCharacters(fullMessageName.toUpperCase());
			
			// Output it.
			System.out.println("#define " + messageCode + " " + messageNameIndex);
			
			// The next message name has the next index.
			messageNameIndex++;
		}
	}


	/**
	 * Produce Java output of the message definitions.
	 * @param e an enumeration of message names.
	 */
	private static void javaOutput(Enumeration e) {
		
		// Output the start of the interface.
		System.out.println("package com.ibm.esp.csm.util;");
		// Unlike the C and Perl output, this keeps the names' original case and the order of
		// Properties.propertyNames(), which is not sorted, and each constant's value is the name
		// itself rather than an index.
		System.out.println("public interface MessageCodes {");
		
		// Loop through the elements.
		while (e.hasMoreElements()) {
			
			// Get the next message code.
			String fullMessageName = (String) e.nextElement();
			
			// Construct a message code with invalid characters replaced.
			String messageCode = 
				"MSG_" + replaceInvalidCharacters(fullMessageName.toUpperCase());
			
			// Output it.
			System.out.println(
				"public static final String " + messageCode
				+ " = \"" + fullMessageName + "\";");
		}
		
		// Output the end of the interface.
		System.out.println("}");
	}


	/**
	 * The point of entry.
	 * @param args the command line arguments.
	 */
	public static void main(String args[]) {
		
		// Make sure we have exactly 2 arguments.
		if (args.length != 2) usage();
		
		// -java sets 'Java mode'.
		if (args[0].equals("-java")) {
			// Exactly one of the three mode flags is ever set, because args[0] must match one
			// option or usage() exits.
			optJava = true;
		}
		
		// -perl sets 'Perl mode'.
		else if (args[0].equals("-perl")) {
			optPerl = true;
		}
		
		// -c sets 'C mode'.
		else if (args[0].equals("-c")) {
			optC = true;
		}
		
		// Anything else displays usage.
		else usage();
		
		// The file to load is specified next.
		optFilename = args[1];
		
		// Create a Properties object to hold the message definitions.
		Properties properties = new Properties();
		
		// Load the properties file.
		try {
			
			// Make sure the properties file exists.
			File propertiesFile = new File(optFilename);
			// usage() never returns; it exits with status 1, so a missing file never reaches the
			// load below.
			if (!propertiesFile.exists()) {
				System.err.println("File not found: " + optFilename);
				usage();
			}
		
			// Open the properties file.
			FileInputStream fis = new FileInputStream(propertiesFile);

			// Load the properties file.
			properties.load(fis);

			// Close the properties file.
			fis.close();
		}
		catch (IOException e) {
			// A read or parse failure also ends in usage(), with the stack trace printed first.
			e.printStackTrace(System.err);
			usage();
		}
		
		// Java mode outputs right away and exits.
		if (optJava) {
			
			// Output the Java interface.
			javaOutput(properties.propertyNames());
			
			// Exit.
			System.exit(0);
		}
		
		// Get the list of strings.
		Enumeration propertyNames = properties.propertyNames();
		
		// Create a list for the strings.
		Vector names = new Vector();
		
		// Loop through the properties.
		while (propertyNames.hasMoreElements()) {
			
			// Get the next name.
			String propertyName = (String) propertyNames.nextElement();
			
			// Add it to the list.
			names.addElement(propertyName.toUpperCase());
		}
		
		// Sort the list of strings
		Vector sortedStrings = sortStrings(names);
		
		// Run the appropriate output.
		if (optPerl) {
			// The Perl and C outputs both receive names that were upper-cased before sorting.
			perlOutput(sortedStrings);
			System.exit(0);
		}
		else if (optC) {
			cOutput(sortedStrings);
			System.exit(0);
		}
		
		// It is impossible to be here without error.
		usage();
	}


	/**
	 * Produce Perl output of the message definitions.
	 * @param messageNames a (sorted) list of message names.
	 */
	private static void perlOutput(Vector messageNames) {
		
		// Output the start of the package.
		System.out.println("package ASM::MessageCodes;");
		System.out.println("require Exporter;");
		// Exporter puts every name in @EXPORT into the namespace of any script that uses this
		// package.
		System.out.println("@ISA = qw(Exporter);");
		System.out.println("@EXPORT = qw(");
		
		// Loop through the message names.
		Enumeration e2 = messageNames.elements();
		while (e2.hasMoreElements()) {
			
			// Get the next message name.
			String fullMessageName = (String) e2.nextElement();
			
			// Construct a message code with invalid characters replaced.
			String messageCode = 
				"MSG_" + replaceInvalidCharacters(fullMessageName.toUpperCase());
			
			// Output it.
			System.out.println(messageCode);
		}
		
		// Produce the extra export for the actual message name.
		System.out.println("MESSAGE_NAME");
		System.out.println("); # End EXPORT");
		
		// Loop through the message names.
		// This is a second pass over the same sorted vector, needed because the complete @EXPORT
		// list has to be printed before the constant definitions.
		Enumeration e = messageNames.elements();
		while (e.hasMoreElements()) {
			
			// Get the next message name.
			String fullMessageName = (String) e.nextElement();
			
			// Construct a message code with invalid characters replaced.
			String messageCode = 
				"MSG_" + replaceInvalidCharacters(fullMessageName.toUpperCase());
				
			// Use the message code.
			System.out.println(
				"use constant " + messageCode
				+ " => \"" + fullMessageName.toUpperCase() + "\";");
		}
		
		// The final line of the Perl package.
		System.out.println("1;");
	}


	/**
	 * Runs the quick sort algorithm on the array's subset defined
	 * by start and end.
	 * @param array the array.
	 * @param start the starting index of the sub array.
	 * @param end the ending index of the sub array.
	 */	
	private static void qsortStrings(String array[], int start, int end) {
	
		// Only do the sort if we have a valid sub array.
		if (start < end) {
	
			// The index of the last element smaller than the pivot.
			int smallestElementIndex;
	
			// The index of the pivot element.
			int pivotIndex;
	
			/* Swap the first element and the pivot element. */
			pivotIndex = (start + end) / 2;
			// The middle element becomes the pivot, so input that is already sorted does not split
			// into lopsided partitions.
			swapStrings(array, start, pivotIndex);

			/* Record the first element in the sub-array as the
				smallest. */
			smallestElementIndex = start;

			/* Partition the array into 1 set of elements that
				are smaller than the first element, and 1 set
				of elements that are larger or equal. */
			for (int i = start + 1; i <= end; i++) {
				// The strict comparison keeps elements equal to the pivot in the upper part.
				if (array[i].compareTo(array[start]) < 0) {
					smallestElementIndex = smallestElementIndex + 1;
					swapStrings(array, smallestElementIndex, i);
				}

			}

			/* Swap the smallest element and the first
				element. */
			swapStrings(array, start, smallestElementIndex);

			/* Recursively sort the upper and lower portions
				of the partition. */
			qsortStrings(array, start, smallestElementIndex - 1);
			// The pivot is already in its final place at smallestElementIndex, so it is left out
			// of both recursive calls. For example, with ["B","A","C"], "A" is moved to the front,
			// no element is smaller than it, and the recursion covers (0,-1) and (1,2).
			qsortStrings(array, smallestElementIndex + 1, end);
		}
	}


	/**
	 * Replaces characters in the parameter string that cannot be
	 * part of a Java identifier, Perl constant and/or C define.
	 * @param messageName the message name to translate.
	 * @return the translated string
	 */
	private static String replaceInvalidCharacters(String messageName) {
		
		// Replace the slash with an underscore.
		messageName = messageName.replace('/', '_');

		// replace the plus with a 'p'.
		messageName = messageName.replace('+', 'p');
		
		// replace the minus with a 'm'.
		messageName = messageName.replace('-', 'm');
		
		// Callers upper-case the name first, so a lowercase 'p' or 'm' here can only come from a
		// replacement. A slash and an underscore both become '_', so "A/B" and "A_B" produce the
		// same code.
		return messageName;
	}
	
	
	/**
	 * Sorts the parameter vector of strings.
	 * @param v the vector of strings.
	 * @return a new vector with the strings in sorted order.
	 */
	public static Vector sortStrings(Vector v) {
		
		// Copy the array of strings.
		String array[] = new String[v.size()];
		// copyInto needs the array to be at least v.size() long.
		v.copyInto(array);

		// Sort the array of strings.
		String sorted[] = sortStrings(array);
		
		// Turn it back into a vector of strings.
		Vector result = new Vector(v.size());
		for (int i = 0; i < sorted.length; i ++) {
			result.addElement(sorted[i]);
		}
		
		// Return the resulting vector of strings.
		return result;
	}


	/**
	 * Sorts the parameter array of strings.
	 * @param array the array.
	 * @return a sorted copy of the array.
	 */
	public static String[] sortStrings(String array[]) {
		
			/* Make a copy of the array. */
			String copy[] = new String[array.length];
			// The copy leaves the caller's array unchanged. An empty array gives
			// qsortStrings(array, 0, -1), which does nothing.
			System.arraycopy(array, 0, copy, 0, array.length);
			array = copy;
			
			/* Do the actual sort, from 0 to n-1 */
			qsortStrings(array, 0, array.length - 1);

			return array;
	}


	/**
	 * Swaps the array elements given by index1 and index2.
	 * @param array the array to to swapping in.
	 * @param index1 the first index to swap
	 * @param index2 the second index to swap
	 */
	private static void swapStrings(String array[], int index1, int index2) {
		
		// Get a copy of the first String.
		String string1 = array[index1];
		
		// Copy the second string to the first index.
		array[index1] = array[index2];
		
		// Copy the first string to the second index.
		array[index2] = string1;
	}


	/**
	 * Prints the usage message and exits.
	 */
	private static void usage() {
		// Every caller relies on this method exiting with status 1 and never returning.
		System.err.println("Usage: MakeMessageCodes [-java|-perl|-c] propertiesFilename");
		System.err.println("Output is to standard out.");
		System.err.println(" -java: Produce a Java interface 'com.ibm.esp.csm.util.MessageCodes'.");
		System.err.println(" -perl: Produce a Perl .pm file to 'use'.");
		System.err.println(" -c: Produce a C include file.");
		System.exit(1);
	}
}
