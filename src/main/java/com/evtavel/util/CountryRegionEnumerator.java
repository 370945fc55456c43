package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

/*
 *	Returns all the predefined countries and regions in TreeMaps.
 *
 *	The caller needs to know whether or not it should pass through
 *	a region or not. If regions exists for the selected country, the
 *	country should not be used, only the region. If no regions exist,
 *	the country may be used (as there is no other alternative).
 */


public class CountryRegionEnumerator
{
	// Singleton state
	private static CountryRegionEnumerator m_enumerator;

	/**
	 * Keyed by country abbreviation, so iteration runs in abbreviation order, not full-name order.
	 */
	private TreeMap m_countries;
	private ResourceBundle m_resources;


	//
	//	CountryRegionEnumerator()
	//
	private CountryRegionEnumerator()
	{
		// Countries are loaded in a first full pass and regions in a second, because each region
		// looks up its country and bundle keys come in no fixed order.
		m_countries = new TreeMap();

		// Lookup the resources for the enumerator
		m_resources = ResourceBundle.getBundle(
			"com.evtavel.util.country_region_enumerator");

		// Load the countries into the list
		Enumeration keys = m_resources.getKeys();
		while(keys.hasMoreElements())
		{
			// Check if the key represents a valid country
			String sKey = (String)keys.nextElement();
			// A value has the form "abbrev,full name". Two keys with the same abbreviation leave
			// only one country in the map.
			if(sKey.startsWith("country."))
			{
				StringTokenizer tokenizer = new StringTokenizer(
					m_resources.getString(sKey), ",");

				// Set before the try so the catch block still has the abbreviation when only the
				// full name is missing.
				String sAbbreviatedName = "";
				String sFullName = "";

				try
				{
					sAbbreviatedName = tokenizer.nextToken();
					sFullName = tokenizer.nextToken();
					m_countries.put(sAbbreviatedName, new Country(sFullName,
						sAbbreviatedName));
				}
				catch(NoSuchElementException nsee)
				{
					// If only the abbreviation is given we get a
					// NoSuchElementException, so set abbrev and full name to be the
					// abbreviated name
					m_countries.put(sAbbreviatedName, new Country(
						sAbbreviatedName, sAbbreviatedName));
				}
			}
		}

		// Load the regions into the country's list
		keys = m_resources.getKeys();
		while(keys.hasMoreElements())
		{
			// Check if the key represents a valid region
			String sKey = (String)keys.nextElement();
			if(sKey.startsWith("region."))
			{
				// The key has the form region.<country abbreviation>, and any further dot parts
				// are not used. Unlike a country, the value here needs both tokens, or
				// NoSuchElementException escapes the constructor.
				StringTokenizer tokenizer = new StringTokenizer(sKey, ".");
				tokenizer.nextToken(); //Skip "region" token

				// Second token is country abbreviation
				String sCountryAbbreviation = tokenizer.nextToken();
				Country country = getCountryByAbbreviation(sCountryAbbreviation);

				if(null == country)
				{
					// A region whose country is unknown is logged and skipped, and the load goes
					// on.
					SystemLog.i().println(1, "CountryRegionEnumeration: country not found for region " + sKey);
					continue;
				}
				else
				{
					tokenizer = new StringTokenizer(m_resources.getString(sKey), ",");
					String sAbbreviatedName = tokenizer.nextToken();
					String sFullName = tokenizer.nextToken();

					Region region = new Region(sFullName, sAbbreviatedName);

					// Adding a region with an abbreviation the country already has replaces the
					// earlier region.
					country.addRegion(region);
				}
			}
		}
	}


	//
	//	i()
	//
	public static CountryRegionEnumerator i()
	{
		// Created lazily on first call, and the bundle is read only then. There is no
		// synchronization here.
		if(null == m_enumerator)
		{
			m_enumerator = new CountryRegionEnumerator();
		}

		return(m_enumerator);
	}


	//
	//	getRegions()
	//
	public TreeMap getRegions(String sCountryAbbreviation)
	{
		Country country = getCountryByAbbreviation(sCountryAbbreviation);

		// Null means the abbreviation is unknown. An empty map means the country has no regions.
		if(null == country) return(null);
		else return(country.getRegions());
	}

	//
	//	getCountries()
	//
	public TreeMap getCountries()
	{
		// This is the live map the singleton holds, so changes made through it are seen by every
		// caller.
		return(m_countries);
	}

	//
	//	getCountryByAbbreviation()
	//
	public Country getCountryByAbbreviation(String sAbbreviation)
	{
		return((Country)m_countries.get(sAbbreviation));
	}


	//
	//	Country
	//
	public class Country implements Comparable
	{
		// Region list
		private TreeMap i_regions;

		// State
		private String i_sFullName;
		private String i_sAbbreviatedName;

		/**
		 * This is a non-static inner class, so an instance can only be built through an enclosing
		 * CountryRegionEnumerator.
		 */
		public Country(String sFullName, String sAbbreviatedName)
		{
			i_sFullName = sFullName;
			i_sAbbreviatedName = sAbbreviatedName;

			// Preserve list as a TreeMap to allow for natural ordering
			i_regions = new TreeMap();
		}

		/*
		 *	Call sequentially to add a region
		 */
		public void addRegion(Region region)
		{
			i_regions.put(region.getAbbreviatedName(), region);
		}

		/**
		 *	Returns a TreeMap of region objects belonging to this country. If empty then this country has no regions
		 */
		public TreeMap getRegions()
		{
			return(i_regions);
		}

		public String getFullName()
		{
			return(i_sFullName);
		}

		public String getAbbreviatedName()
		{
			return(i_sAbbreviatedName);
		}

		/**
		 * Orders by abbreviation only, matching the map keys. Full names play no part.
		 */
		public int compareTo(Object oOther)
		{
			Country countryOther = (Country)oOther;

			return(i_sAbbreviatedName.compareTo(
				countryOther.getAbbreviatedName()));
		}

	}


	//
	//	Region
	//
	public class Region implements Comparable
	{
		private String i_sFullName;
		private String i_sAbbreviatedName;

		public Region(String sFullName, String sAbbreviatedName)
		{
			i_sFullName = sFullName;
			i_sAbbreviatedName = sAbbreviatedName;
		}

		public String getFullName()
		{
			return(i_sFullName);
		}

		public String getAbbreviatedName()
		{
			return(i_sAbbreviatedName);
		}

		public int compareTo(Object oOther)
		{
			Region regionOther = (Region)oOther;
			return(i_sAbbreviatedName.compareTo(
				regionOther.getAbbreviatedName()));
		}
	}


	//
	//	main(String[])
	//
	public static void main(String[] args)
	{
		try
		{
			TreeMap countries = i().getCountries();
			Iterator countryIt = countries.values().iterator();
			while(countryIt.hasNext())
			{
				Country country = (Country)countryIt.next();

				System.out.println("Country: " + country.getFullName() + " ("
					+ country.getAbbreviatedName() + ")");

				// Try to get the regions for this country
				TreeMap regions = i().getRegions(country.getAbbreviatedName());

				// Print out the regions using the iterator
				Iterator regionIt = regions.values().iterator();
				while(regionIt.hasNext())
				{
					Region region = (Region)regionIt.next();
					System.out.println("    Region: " + region.getFullName() + " ("
						+ region.getAbbreviatedName() + ")");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
