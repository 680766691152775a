/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which
 * no package registry serves: the state of one sound, with the members that
 * SoundPlayer calls. It plays nothing.
 */
package com.nokia.mid.sound;

public class Sound
{
	private int state = 1; // 0 playing, 1 stopped, 3 released

	public int getState()
	{
		return state;
	}

	public void stop()
	{
		if (state == 0)
		{
			state = 1;
		}
	}

	public void release()
	{
		state = 3;
	}
}
