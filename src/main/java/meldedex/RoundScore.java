/*
 * Holds the group and flight times of one round, keeps a cached total of the positive times, and
 * marks the competition's results dirty on every change. Times start at -1 and, like any time not
 * above 0, are left out of the total. getTotalTime checks that the round's task is still the one
 * the total was computed for and recomputes when it changed; with no task the total is 0.
 */
package meldedex;

import java.io.Serializable;
import java.util.Arrays;

public class RoundScore implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int groupNumber;
	private Competition competition;
	private Task task;
	private int roundNumber;
	private int flightTimes[];
	private int totalTime;

	public RoundScore(Competition competition, int roundNumber, Task task)
	{
		this.competition = competition;
		this.task = task;
		this.roundNumber = roundNumber;
		groupNumber = 1;
		flightTimes = new int[Task.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimes, -1);
	}
	
	private void calcTotalTime()
	{
		totalTime = 0;
		if (task == null) return;
		for (int time : flightTimes)
			if (time > 0) totalTime += time;
	}

	public int getTotalTime()
	{
		// Tasks are compared by reference, so only a different task object triggers a recount.
		if (competition.getRoundTask(roundNumber) !=  task)
		{
			task = competition.getRoundTask(roundNumber);
			calcTotalTime();
		}
		return totalTime;
	}

	public int getGroup()
	{
		return groupNumber;
	}

	public void setGroup(int inGroup)
	{
		groupNumber = inGroup;
		competition.setResultDirty();
	}

	public int getTime(int timeIndex)
	{
		return flightTimes[timeIndex];
	}

	public void setTime(int timeIndex, int time)
	{
		flightTimes[timeIndex] = time;
		calcTotalTime();
		competition.setResultDirty();
	}


}
