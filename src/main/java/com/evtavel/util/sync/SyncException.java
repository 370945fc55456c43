/*
 * Error type for sync operations. It can carry a message, a cause, or both, and all of them are
 * handed to NestedException.
 */
package com.evtavel.util.sync;

import com.evtavel.util.NestedException;

public class SyncException extends NestedException
{
  public SyncException()
  {}

  public SyncException(String sMessage)
  {
    super(sMessage);
  }

  public SyncException(Exception e)
  {
    super(e);
  }

  public SyncException(Exception e,
                       String sMessage)
  {
    super(e, sMessage);
  }

  public SyncException(Throwable t)
  {
    super(t);
  }

  public SyncException(Throwable t,
                       String sMessage)
  {
    super(t, sMessage);
  }
}
