/*
 * Measures wall-clock time since construction and reports it as a millisecond string or an info
 * log entry. The start is fixed once, so repeated reads keep growing.
 */
package ir.velvotia.tv3.util;

import android.util.Log;

public class ExecutionTime
{
    private Long endExecution;
    private Long startExecution;

    public ExecutionTime()
    {
        startExecution = System.currentTimeMillis();
    }

    public String getExecutionTime()
    {
        endExecution = System.currentTimeMillis();
        Long diff = endExecution - startExecution;
        return Long.toString(diff) + "ms";
    }

    public void showTimeInLog(String title)
    {
        String executionTime = this.getExecutionTime();
        Log.i(title + " execution time:", executionTime);
    }
}
