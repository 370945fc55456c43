package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

/**
 * Assert can be used to include special logic that may be useful for debugging.
 * A failed assertion does not throw; an AssertionFailureException is created and its
 * stack trace is written to the system log.
 * examples:
 * <pre>
 *	public static void sayIt(String sThiosh)
 *		{
 *		Assert.isTrue(sThiosh.startsWith("thio"));
 *		// do it...
 *		}
 * </pre>
 */
public class Assert
	{
	/** quick way of disabling exception tests and such */
	public static final boolean INSTRUMENTED = true;
	
	/**
	 * Verify the boolean condition is true. If it is not, an AssertionFailureException
	 * is created and logged. This method does not return a value and does not throw.
	 * 
	 * @param bCondition the condition expected to be true
	 */
	public static void isTrue(boolean bCondition)
		{
		// A failure never throws. The stack trace is only logged and execution continues past the
		// false condition.
		if(!bCondition)
			{
			// The exception is created here so the logged trace shows where the assertion was
			// made.
			AssertionFailureException afe = new AssertionFailureException();
			SystemLog.i().printStackTrace(afe);
			}
		}
	
	
	/**
	 * Verify the boolean condition is false. If it is not, an AssertionFailureException
	 * is created and logged. This method does not return a value and does not throw.
	 * 
	 * @param bCondition the condition expected to be false
	 */
	public static void isFalse(boolean bCondition)
		{
		// Delegates with the condition negated, so the logged trace also includes this frame.
		isTrue(!bCondition);
		}
	
	
	/**
	 * Verify the boolean condition is true. If it is not, an AssertionFailureException
	 * with the given message is created and logged. This method does not return a value
	 * and does not throw.
	 * 
	 * @param bCondition the condition expected to be true
	 * @param sMessage the message for the failure
	 */
	public static void isTrue(boolean bCondition, String sMessage)
		{
		// Same as isTrue(boolean), but the logged exception carries sMessage.
		if(!bCondition)
			{
			AssertionFailureException afe = new AssertionFailureException(sMessage);
			SystemLog.i().printStackTrace(afe);
			}
		}
	
	
	/**
	 * Verify the boolean condition is false. If it is not, an AssertionFailureException
	 * with the given message is created and logged. This method does not return a value
	 * and does not throw.
	 * 
	 * @param bCondition the condition expected to be false
	 * @param sMessage the message for the failure
	 */
	public static void isFalse(boolean bCondition, String sMessage)
		{
		// Delegates with the condition negated.
		isTrue(!bCondition, sMessage);
		}
	
	
	/** Strongly typed runtime exception that can be detected at runtime.*/
	public static class AssertionFailureException extends RuntimeException
		{
		/** c'tor */
		public AssertionFailureException()
			{
			}
	
		/**
		 * c'tor
		 * @param s the message
		 */
		public AssertionFailureException(String s)
			{
			super(s);
			}
		}
	}
