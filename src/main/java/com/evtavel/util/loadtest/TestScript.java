/*
 * Uses CPU time by multiplying 50,000 pairs of random doubles and discarding each product; any
 * exception is printed to the system log.
 */
package com.evtavel.util.loadtest;

import com.evtavel.util.log.SystemLog;

import java.util.Random;

/**
 * Sample test script. Multiplies random numbers in a busy loop.
 */
public class TestScript
{
    private static Random s_random = new Random();
    
    public static void main(String[] args)
    {
        try
        {
            for (int j = 0; j < 50000; j++)
            {
                double d = s_random.nextDouble() * s_random.nextDouble();
            }
        }
        catch (Exception e)
        {
            SystemLog.i().printStackTrace(e);
        }
    }
}
