/*
 * Thread that runs a DownloadRequest as its body and can signal it to stop through its stopFlag.
 */
package cn.egame.terminal.sdk.tv.launch.task;

public final class SimpleThread extends Thread
	{
	private DownloadRequest   task  = null;
	public SimpleThread(DownloadRequest task)
		{
		super(task, "Simple:" + task.hashCode());
		this.task = task;
		}

	private void requestStop()
		{
		if (this.task != null)
			{
			this.task.stopFlag = true;
			}
		}

	}
