/*
 * A worker thread started by the constructor loops while running and acts on mode. Mode 0 releases
 * the current Sound, stopping it first when its state is 0 and allowedTime has passed. It then
 * switches to mode 1 and notifies any thread waiting on lock. Mode 1 sleeps 100 ms per pass, and
 * mode 2 just falls back to 1.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.util.Hashtable;

public final class SoundPlayer implements Runnable
{
	private boolean playing = false;
	private Object lock = new Object();
	public int mode = 0;

	private int state = 0;
	public Hashtable sounds = new Hashtable();
	public Hashtable soundTypes = new Hashtable();
	public boolean enabled = true;

	private volatile boolean running = true;
	private Sound sound;
	private Thread thread;

	public SoundPlayer()
	{
		mode = 0;

		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void run()
	{

		long allowedTime = -1L; //reference time for the stop check

		while (running)
		{
			switch (mode)
			{
			case 0:
				try
				{
					if (sound != null)
					{
						if (sound.getState() == 0)
						{
							// allowedTime stays -1, so the difference is always positive and the
							// sound is stopped at once rather than waited on.
							if (System.currentTimeMillis() - allowedTime <= 0L)
							{
								ResourceUtils.sleep(10L);
								continue;
							}

							sound.stop();

						}

						sound.release();
						sound = null;
						playing = false;
					}
				}
				catch (Exception e)
				{

				}

				mode = 1;

				synchronized (lock)
				{
					lock.notify();
				}
				break;
			case 1:
				ResourceUtils.sleep(100L); //idle
				break;
			case 2:
				mode = 1;
			}
		}

	}
}
