package com.evtavel.util.loadtest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A script class run as an <code>IScript</code>: each run calls the class's
 * static <code>main(String[])</code> with the script arguments.
 */
public class ClassScript implements IScript
{
    private Method m_main;
    private String[] m_args;

    /**
     * @param scriptClass the class whose static main is the script
     * @param args the arguments passed to main on each run, may be null
     * @throws NoSuchMethodException if the class has no public main(String[])
     * @throws IllegalAccessException if that main is not static
     */
    public ClassScript(Class scriptClass, String[] args)
    throws NoSuchMethodException, IllegalAccessException
    {
        // getMethod finds only public methods, so a non-public main fails here with
        // NoSuchMethodException.
        m_main = scriptClass.getMethod("main", new Class[] {String[].class});
        // An instance main would need a target object, and run passes null, so it is refused at
        // construction.
        if (!Modifier.isStatic(m_main.getModifiers()))
        {
            throw new IllegalAccessException(scriptClass.getName() + ".main(String[]) is not static");
        }
        // A null argument list becomes an empty array, so main never receives null.
        m_args = (null == args) ? new String[0] : args;
    }

    public void run() throws Exception
    {
        try
        {
            // The array is wrapped in an Object[] so invoke passes it as the one String[]
            // argument.
            m_main.invoke(null, new Object[] {m_args});
        }
        catch (InvocationTargetException ite)
        {
            // The script's own exception reaches the caller; an Error cause stays wrapped.
            if (ite.getCause() instanceof Exception)
            {
                throw (Exception) ite.getCause();
            }
            throw ite;
        }
    }
}
