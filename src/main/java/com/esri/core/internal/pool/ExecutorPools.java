/*
 * Provides two shared fixed-size thread pools through public static fields that any code can
 * submit work to, plus a synchronized reset that replaces both.
 */
package com.esri.core.internal.pool;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorPools
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * This value is read when the pools are first created and again on every reset, so a change
   * affects only pools created afterwards.
   */
  static short poolSize = 5;
  public static ExecutorService primaryPool = Executors.newFixedThreadPool(poolSize);
  public static ExecutorService secondaryPool = Executors.newFixedThreadPool(ExecutorPools.poolSize);

  // Stops both pools and always replaces them with fresh ones, even if a shutdown fails.
  public static synchronized void resetPools()
  {
    try
    {
      // shutdownNow interrupts running tasks and returns the queued tasks without running them,
      // and that returned list is discarded here.
      primaryPool.shutdownNow();
    }
    finally
    {
      try
      {
        secondaryPool.shutdownNow();
      }
      finally
      {
        primaryPool = Executors.newFixedThreadPool(poolSize);
        secondaryPool = Executors.newFixedThreadPool(poolSize);
      }
    }
  }
}
