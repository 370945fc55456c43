/*
 * Prints a diagnostic report to standard output: the products listed by ProductInformation, the
 * local host's name and addresses, the current date, the default time zone and locale, then every
 * system property. Sections print in that order, separated by blank lines. A failed host lookup is
 * reported with a stack trace and the remaining sections still run, while an IOException from the
 * property dump ends the report with a stack trace.
 */
package com.evtavel.util;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A simple main() method that displays some system information.
 *
 */
public class SystemInformation {

	public static void main(String args[]) {
		try {
			System.out.println("System Information:");
			System.out.println("-------------------");
			System.out.println();

			//
			// display product information
			//

			System.out.print("Products: ");
			ProductInformation.Product[] products = ProductInformation.i().getProducts();
			for (int i = 0; i < products.length; i++) {
				// A comma goes before every entry but the first, giving a,b,c with no trailing
				// separator.
				if (0 != i) {
					System.out.print(",");
				}

				System.out.print(products[i]);
			}

			System.out.println();
			System.out.println();

			//
			// display local host information
			//
			try {
				InetAddress localhost = InetAddress.getLocalHost();
				String sLocalHost = localhost.getHostName();
				String sIPAddress = localhost.getHostAddress();
				System.out.println("Hostname/IP: " + sLocalHost + "/" + sIPAddress);

				System.out.println();
				System.out.print("All IP Addresses: ");
				// Resolves every address bound to the host name, which may list more than the
				// single address printed above.
				InetAddress[] ipAddresses = InetAddress.getAllByName(sLocalHost);
				for (int i = 0; i < ipAddresses.length; i++) {
					if (0 != i) {
						System.out.print(",");
					}

					System.out.print(ipAddresses[i].getHostAddress());
				}

				System.out.println();
			} catch (UnknownHostException uhe) {
				System.out.println("Unable to determine IP addresses, stack trace follows.");
				uhe.printStackTrace();
			}

			System.out.println();

			// display date information

			Date currentDate = new Date();

			System.out.println("Current date: " + currentDate.toString());

			System.out.println();
			// The raw offset is the zone's standard offset from UTC in milliseconds, not counting
			// daylight saving; for example, UTC+1 gives 3600000.
			System.out.println("Time zone: "
				+ TimeZone.getDefault().getDisplayName()
				+ ", daylight savings=" + TimeZone.getDefault().inDaylightTime(currentDate)
				+ ", raw offset (ms)=" + TimeZone.getDefault().getRawOffset());

			System.out.println();
			System.out.println("Locale: " + Locale.getDefault().getDisplayName());

			//
			// display system properties
			//
			System.out.println();
			System.getProperties().store(new PrintStream(System.out), "System Properties Dump:");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
