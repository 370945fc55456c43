/*
 * Replays a scripted conversation over TCP and prints timings. The script's first line holds a
 * host and a port separated by a space, and each later line, up to the first empty one, is a send
 * or expect step with its text in double quotes. Each ClientThread parses the script itself, then
 * opens i_iCount connections one after another. On each it writes send texts and reads until each
 * expect text appears, logging connect, server, read, send and total times in milliseconds. main
 * either starts several threads or runs one on the calling thread.
 */
package com.evtavel.util.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class SocketScript
{
	/**
	 * Each instance has its own timer and step counter. Threads share only the output file, and
	 * their writes to it are serialized on the SocketScript class lock.
	 */
	public static class ClientThread
		extends Thread
	{
		private String i_sInputFile;
		private String i_sOutputFile;
		private int i_iCount;
		/**
		 * The 1-based position of the current step on the current connection, shown in every log
		 * line.
		 */
		private int i_iExpectSendSequence;
		/**
		 * Set by startTimer and read by stopTimer, which reports the milliseconds since the latest
		 * startTimer.
		 */
		private long i_lTimerStart;
		private int i_iThreadNumber;

		public ClientThread(String sInputFile, String sOutputFile, int iCount, int iThreadNumber)
		{
			i_sInputFile = sInputFile;
			i_sOutputFile = sOutputFile;
			i_iCount = iCount;
			i_iThreadNumber = iThreadNumber;
		}

		private void startTimer()
		{
			i_lTimerStart = System.currentTimeMillis();
		}

		public void stopTimer(String sMessage)
		{
			printLog(sMessage + ": " + (System.currentTimeMillis() - i_lTimerStart));
		}

		/**
		 * A line looks like [2,10,3] --> send time: 5 for thread 2, a count of 10 and step 3. The
		 * middle number is the configured count, not the current iteration.
		 */
		public void printLog(String sMessage)
		{
			StringBuffer message = new StringBuffer();
			message.append("[");
			message.append(i_iThreadNumber);
			message.append(",");
			message.append(i_iCount);
			message.append(",");
			message.append(i_iExpectSendSequence);
			message.append("] --> ");
			message.append(sMessage);
			System.out.println(message);
		}

		public void run()
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(i_sInputFile));
				String sHeader = reader.readLine();
				// A header line with fewer than two tokens makes nextToken throw, which ends this
				// thread through the outer catch.
				StringTokenizer tokenizer = new StringTokenizer(sHeader, " ");
				String sHostname = tokenizer.nextToken();
				String sPort = tokenizer.nextToken();
				int iPort = Integer.parseInt(sPort);

				LinkedList expectSendList = new LinkedList();
				{
					String sExpect = null;
					String sSend = null;
					String sLine = null;

					while (null != (sLine = reader.readLine()) && !sLine.equals(""))
					{
						// The text runs from just after the first quote to just before the last.
						// With no quotes at all it starts at 0 and drops the final character. For
						// send "GET / HTTP/1.0\m\m" the text is GET / HTTP/1.0 followed by two
						// CRLF pairs.
						int iStartString = sLine.indexOf("\"") + 1;
						int iEndString = -1 == sLine.lastIndexOf("\"") ? sLine.length() - 1 : sLine.lastIndexOf("\"");
						String s = sLine.substring(iStartString, iEndString);

						// Escapes are replaced in this order: \m becomes CRLF, then \" becomes a
						// quote, then \\ becomes one backslash.
						s = replaceString(s, "\\m", "\r\n");
						s = replaceString(s, "\\\"", "\"");
						s = replaceString(s, "\\\\", "\\");

						ExpectSendEntry entry;
						// Any line that does not start with send, in any letter case, becomes an
						// expect step.
						if (sLine.toLowerCase().startsWith("send"))
						{
							entry = new ExpectSendEntry(ExpectSendEntry.TYPE_SEND, s);
						}
						else
						{
							entry = new ExpectSendEntry(ExpectSendEntry.TYPE_EXPECT, s);
						}
						expectSendList.add(entry);
					}
				}

				byte[] copyBuffer = new byte[4096];
				for (int i = 0; i < i_iCount; ++i)
				{
					long lBegin = System.currentTimeMillis();
					startTimer();
					// Connect time covers socket creation, which includes resolving the host name
					// and the TCP handshake.
					Socket socket = new Socket(sHostname, iPort);
					// Disables Nagle's algorithm so each flushed send goes out at once instead of
					// waiting to be coalesced.
					socket.setTcpNoDelay(true);
					stopTimer("connect time");

					{
						OutputStream os = socket.getOutputStream();
						BufferedWriter osWriter = new BufferedWriter(new OutputStreamWriter(os));
						PrintWriter printWriter = new PrintWriter(osWriter);

						InputStream is = socket.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);

						Iterator esIt = expectSendList.iterator();
						i_iExpectSendSequence = 1; 
						while (esIt.hasNext())
						{
							ExpectSendEntry entry = (ExpectSendEntry)esIt.next();
							if (ExpectSendEntry.TYPE_EXPECT == entry.i_iType)
							{
								startTimer();

								ByteArrayOutputStream baos = null;
								if (null != i_sOutputFile)
								{
									baos = new ByteArrayOutputStream();
								}

								int read;
								// The first successful read ends the server processing timer,
								// which started with this expect step, and restarts the timer to
								// measure the rest of the read.
								boolean bResponseBegin = true;
								String sPrevious = "";
								while (-1 != (read = bis.read(copyBuffer)))
								{
									if (bResponseBegin)
									{
										stopTimer("server processing time");
										bResponseBegin = false;
										startTimer();
									}
									// Bytes are decoded with the platform default charset and
									// searched together with the tail kept from the previous read.
									String sBuffer = sPrevious + new String(copyBuffer, 0, read);
	
									if (null != baos)
									{
										baos.write(copyBuffer, 0, read);
									}
	
									// Reading stops at the first read that contains the text. If
									// the stream ends first, the step simply ends and the script
									// moves on. Bytes after the match in the same read are not
									// seen by the next expect step.
									if (-1 != sBuffer.indexOf(entry.i_s))
									{
										break;
									}
									// Keeping the last pattern-length characters lets a match that
									// is split across reads be found. With expect text </html>, a
									// read ending in </ht followed by one starting ml> still
									// matches.
									sPrevious = sBuffer.substring(Math.max(0, sBuffer.length() - entry.i_s.length()));
								}

								stopTimer("read response time");

								if (null != baos)
								{
									// Every byte read in this step, including any after the match,
									// is appended to the file. The class lock keeps threads from
									// interleaving their blocks.
									synchronized(SocketScript.class)
									{
										FileOutputStream fos = new FileOutputStream(i_sOutputFile, true);
										BufferedOutputStream fbos = new BufferedOutputStream(fos);
										fbos.write(baos.toByteArray());
										fbos.flush();
										fbos.close();
									}
								}
							}
							else
							{
								startTimer();
								// Written with the platform default charset and flushed at once,
								// so the data goes out before the next expect step starts reading.
								printWriter.print(entry.i_s);
								printWriter.flush();
								stopTimer("send time");
							}
							++i_iExpectSendSequence;
						}
					}

					try
					{
						// Close failures are ignored so the remaining iterations still run.
						socket.close();
					}
					catch (Exception ex) { }
					printLog("total time: " + (System.currentTimeMillis() - lBegin));
				}
			}
			catch (Exception ex)
			{
				// Any exception, including one from a single connection, ends all remaining
				// iterations of this thread.
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Replaces each occurrence from left to right without rescanning inserted text, so replacing
	 * aa with a in aaaa gives aa, not a. No I/O happens here, but callers must still handle the
	 * declared IOException.
	 */
	public static String replaceString(
		String sOriginalString,
		String sOldString,
		String sNewString)
		throws IOException
	{
		int iFindStringLength = sOldString.length();

		int indexOf = -1;
		int iReplacements = 0;
		StringBuffer buffer = new StringBuffer(sOriginalString.length() + 32);

		while (-1 != (indexOf = sOriginalString.indexOf(sOldString)))
		{
			buffer.append(sOriginalString.substring(0, indexOf));
			buffer.append(sNewString);
			sOriginalString = sOriginalString.substring(indexOf + iFindStringLength);

			++iReplacements;
		}
		buffer.append(sOriginalString);

		return buffer.toString();
	}


	/**
	 * One script step: i_iType is TYPE_SEND or TYPE_EXPECT, and i_s is the unescaped text to write
	 * or to wait for.
	 */
	public static class ExpectSendEntry
	{
		public static final int TYPE_SEND = 0;
		public static final int TYPE_EXPECT = 1;

		public int i_iType;

		public String i_s;

		public ExpectSendEntry(int iType, String s)
		{
			i_iType = iType;
			i_s = s;
		}
	}

	public static void main(String[] args)
	{
		try
		{
			// Without an input file the usage text is printed and the JVM exits with status -1.
			if (1 > args.length)
			{
				System.out.println("usage: SocketScript <input file> [output file] [num threads] [count]");
				System.exit(-1);
			}

			String sInputFile = args[0];
			String sOutputFile = null;
			int iNumThreads = 1;
			int iCount = 1;

			// Optional arguments are positional, so a thread count needs an output file argument
			// before it.
			if (1 < args.length)
			{
				sOutputFile = args[1];
			}

			if (2 < args.length)
			{
				iNumThreads = Integer.parseInt(args[2]);
			}

			if (3 < args.length)
			{
				iCount = Integer.parseInt(args[3]);
			}

			// With exactly one thread the client runs on the calling thread, and main returns when
			// it finishes. Otherwise threads start 200 ms apart, numbered from 1, and a thread
			// count of 0 or less starts none.
			if (1 != iNumThreads)
			{
				for (int i = 0; i < iNumThreads; ++i)
				{
					ClientThread thr = new ClientThread(sInputFile, sOutputFile, iCount, i + 1);
					thr.start();
					Thread.sleep(200);
				}
			}
			else
			{
					ClientThread thr = new ClientThread(sInputFile, sOutputFile, iCount, 1);
					thr.run();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
