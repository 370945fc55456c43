package com.evtavel.util.loadtest;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Processes a log from a previously-executed load test to a slightly friendlier
 * text log file.
 */
public class LogProcessor
{
    /**
     * The list of <code>LogResult</code> instances.
     */
	private LinkedList m_results;
    

    /**
     * Creates a new LogProcessor instance from the specified input stream.
     * The details of the log should be read from the input stream as several
     * serialized <code>LogResult</code> instances.
     * @param logInput the input log stream
     * @throws IOException if there is an input error
     * @throws ClassNotFoundException if the <code>LogResult</code> instances
     * could not be found within <code>logInput</code>.
     */
	public LogProcessor(InputStream logInput)
	throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(logInput))
		{
			protected Class resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException
			{
				// Only LogResult may be resolved, so the stream cannot make this processor
				// instantiate any other class; anything else fails with InvalidClassException.
				if(!LogResult.class.getName().equals(desc.getName()))
				{
					throw new InvalidClassException(desc.getName(), "unexpected class in load test log");
				}
				return super.resolveClass(desc);
			}
		};
		m_results = new LinkedList();
		LogResult result;
		try
		{
			// The loop normally ends on EOFException at end of stream; a null record also ends it.
			while(null != (result = (LogResult)ois.readObject()))
			{
				m_results.add(result);
			}
		}
		catch(EOFException eof)
		{
			// end of stream
		}
		// Closing the object stream also closes logInput.
		ois.close();
	}

    /**
     * Dumps an accumulation of all the log records into a text file.
     * @param writer the writer to output the generated file to
     */
	public void dumpData(PrintWriter writer)
	{
	    writer.println("# type 1: <process number> <type> <timestamp> <client number> <run number> <elapsed> <total heap>");
	    writer.println("# type 2: <type> <timestamp> <thread count>");
		for(Iterator resultsIt = m_results.iterator(); resultsIt.hasNext();)
		{
			LogResult result = (LogResult)resultsIt.next();
			if(result.getType() == LogResult.TYPE_RESULT)
			{
				writer.print(result.getType());
				writer.print(" ");
				writer.print(result.getProcessNumber());
				writer.print(" ");				
				writer.print(result.getTime());
				writer.print(" ");				
				writer.print(result.getClientNumber());
				writer.print(" ");				
				writer.print(result.getRunNumber());
				writer.print(" ");
				writer.print(result.getElapsed());
				writer.print(" ");
				writer.print(result.getTotalMemory());
				if(null != result.getStack())
				{
					writer.println();
					writer.println();
					writer.println("# " + result.getStack());
				}
			}
			else
			{
				writer.print(result.getType());
				writer.print(" ");
				writer.print(result.getTime());
				writer.print(" ");
				writer.print(result.getThreadCount());
				writer.print(" ");
			}
			writer.println();
		}
	}

    /**
     * Dumps a data file including the process number, threads, average
     * runtime, and average heap allocations.
     * @param writer the writer to output the generated file to
     */
	public void dumpAverageRuntime(PrintWriter writer)
	{
		/*
		 * find the number of processes
		 */
		int iProcesses = 0;
		// Process numbers are assumed to run 1..n. Thread-change entries carry process number 0
		// and do not raise the count; if every entry has 0, no per-process table is written.
		for(Iterator resultsIt = m_results.iterator(); resultsIt.hasNext();)
		{
			LogResult result = (LogResult)resultsIt.next();
			if(result.getProcessNumber() > iProcesses)
			{
				iProcesses = result.getProcessNumber();
			}
		}
		
		HashMap[] processAvgRuntimeMaps = new HashMap[iProcesses];
		HashMap[] processAvgHeapMaps = new HashMap[iProcesses];
		int iMaxThreads = 0;
		for(int i = 1; i <= iProcesses; i++)
		{
			/*
			 * generate the average response times
			 */
			HashMap runtimeMap = new HashMap();
			processAvgRuntimeMaps[i-1] = runtimeMap;
			
			HashMap heapMap = new HashMap();
			processAvgHeapMaps[i-1] = heapMap;
			
			int iCurrentThreads = 0;
			long lRollingRuntime = 0;
			int iRuntimeEntries = 0;
			long lRollingHeap = 0;
			int iHeapEntries = 0;
			
			writer.println("# <process number> <# threads> <avg run time> <avg heap>");
			for(Iterator resultsIt = m_results.iterator(); resultsIt.hasNext();)
			{

				LogResult result = (LogResult)resultsIt.next();
				// Thread-change entries carry no process number, so each one segments the results
				// of every process. A change to the same count is ignored and the running sums
				// continue.
				if(result.getType() == LogResult.TYPE_THREAD_CHANGE &&
				   iCurrentThreads != result.getThreadCount())
				{
					// A segment is dropped when it has no results, a zero total runtime, or began
					// before any thread-change entry (count 0).
					if(iRuntimeEntries > 0 && lRollingRuntime > 0 && iCurrentThreads != 0)
					{
						// Truncating mean: results of 100, 200 and 301 ms give 601 / 3 = 200.
						long lAvgRuntime = (long)((double)lRollingRuntime / (double)iRuntimeEntries);
						// If the same thread count recurs later, its later segment replaces the
						// earlier average.
						runtimeMap.put(new Integer(iCurrentThreads), new Long(lAvgRuntime));

						// Heap entries are counted alongside runtime entries, so this divisor is
						// never zero here.
						long lAvgHeap = (long)((double)lRollingHeap / (double)iHeapEntries);
						heapMap.put(new Integer(iCurrentThreads), new Long(lAvgHeap));
						
						writer.print(i);
						writer.print(" ");
						writer.print(iCurrentThreads);
						writer.print(" ");
						writer.print(lAvgRuntime);
						writer.print(" ");
						writer.print(lAvgHeap);
						writer.println();
					}
					// iMaxThreads spans all processes and sets the range of the cross-process
					// table.
					iCurrentThreads = result.getThreadCount();
					if(iCurrentThreads > iMaxThreads)
					{
						iMaxThreads = iCurrentThreads;
					}
					lRollingRuntime = 0;
					iRuntimeEntries = 0;
					lRollingHeap = 0;
					iHeapEntries = 0;
				}
				else if(result.getProcessNumber() == i)
				{
					lRollingRuntime += result.getElapsed();
					iRuntimeEntries++;
					lRollingHeap += result.getTotalMemory();
					iHeapEntries++;
				}
			}
			// Flushes the final segment, which has no thread-change entry after it.
			if(iRuntimeEntries > 0 && lRollingRuntime > 0 && iCurrentThreads != 0)
			{
				long lAvgRuntime = (long)((double)lRollingRuntime / (double)iRuntimeEntries);
				runtimeMap.put(new Integer(iCurrentThreads), new Long(lAvgRuntime));
				
				long lAvgHeap = (long)((double)lRollingHeap / (double)iHeapEntries);
				heapMap.put(new Integer(iCurrentThreads), new Long(lAvgHeap));
				
				writer.print(i);
				writer.print(" ");
				writer.print(iCurrentThreads);
				writer.print(" ");
				writer.print(lAvgRuntime);
				writer.print(" ");
				writer.print(lAvgHeap);
				writer.println();
			}
			writer.println();
		}
		
		/*
		 * average across processes
		 */
		writer.println("# <total # threads> <avg run time> <avg heap>");
		for(int i = 1; i <= iMaxThreads; i++)
		{
			long lRollingRuntime = 0;
			int iRuntimeEntries = 0;
			long lRollingHeap = 0;
			int iHeapEntries = 0;
			for(int j = 0; j < iProcesses; j++)
			{
				// Averages the per-process averages without weighting by how many results each
				// held.
				Long avgRun = (Long)processAvgRuntimeMaps[j].get(new Integer(i));
				if(null != avgRun)
				{
					lRollingRuntime += avgRun.longValue();
					iRuntimeEntries++;
				}
				Long avgHeap = (Long)processAvgHeapMaps[j].get(new Integer(i));
				if(null != avgHeap)
				{
					lRollingHeap += avgHeap.longValue();
					iHeapEntries++;
				}
			}
			
			if(iRuntimeEntries > 0 && iHeapEntries > 0)
			{
				// Reports total threads assuming every process ran i threads: 3 processes at 4
				// threads print 12.
				writer.print(i * iProcesses);
				writer.print(" ");
				writer.print((long)((double)lRollingRuntime / (double)iRuntimeEntries));
				writer.print(" ");
				writer.print((long)((double)lRollingHeap / (double)iHeapEntries));
				writer.println();
			}
		}
	}

    /**
     * Dumps out the data and average runtime dump files of the log.
     * @param writer the writer to output the generated files to
     * @throws IOException if there is an input error
     * @throws ClassNotFoundException if the <code>LogResult</code> instances
     * could not be found.
     */
	public void dumpAll(PrintWriter writer)
    throws IOException, ClassNotFoundException
	{
		dumpData(writer);
		writer.println();
		dumpAverageRuntime(writer);
		writer.flush();
	}
	
    /**
     * Converts a load test log file to a text file.
     * @param args args[0] expects the name of the load test log file.
     */
	public static void main(String[] args)
	{
		try
		{
			// A missing argument throws ArrayIndexOutOfBoundsException, which is printed below
			// like any other failure.
			LogProcessor processor = new LogProcessor(new FileInputStream(args[0]));
			processor.dumpAll(new PrintWriter(System.out));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
