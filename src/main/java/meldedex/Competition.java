package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The data of one contest: the pilots, the task of each round, the competition name and the
 * group naming. File > Save writes it with Java serialization, so it holds only classes from
 * meldedex, java.lang and java.util.
 */
public class Competition implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static ArrayList<String> groupLetters
		 = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J"));

	/**
	 * The F3K tasks offered on the Task List. Times are in seconds; 0 is no maximum or no window.
	 */
	public static ArrayList<Task> taskPool = new ArrayList<Task>(Arrays.asList(
		new Task("A", "Last flight, 7 min window", new int[] {300}, 420),
		new Task("A", "Last flight, 10 min window", new int[] {300}, 600),
		new Task("B", "Next to last and last flight, 7 min window", new int[] {180, 180}, 420),
		new Task("B", "Next to last and last flight, 10 min window", new int[] {240, 240}, 600),
		new Task("C", "All up, last down, 3 flights", new int[] {180, 180, 180}, 0),
		new Task("C", "All up, last down, 4 flights", new int[] {180, 180, 180, 180}, 0),
		new Task("C", "All up, last down, 5 flights", new int[] {180, 180, 180, 180, 180}, 0),
		new Task("D", "Increasing times by 15 seconds", new int[] {30, 45, 60, 75, 90, 105, 120}, 600),
		new Task("E", "Poker, up to 5 target times", new int[] {0, 0, 0, 0, 0}, 600),
		new Task("F", "3 out of 6", new int[] {180, 180, 180}, 600),
		new Task("G", "Five longest flights", new int[] {120, 120, 120, 120, 120}, 600),
		new Task("H", "One, two, three and four minute flights", new int[] {60, 120, 180, 240}, 600),
		new Task("I", "Three longest flights", new int[] {200, 200, 200}, 600),
		new Task("J", "Three last flights", new int[] {180, 180, 180}, 600),
		new Task("Speed", "F3B Speed", new int[] {0}, null, 0, true)));

	// The frame and this flag are not saved, so an opened file counts as unchanged
	private transient MeldeDex editor;
	private transient boolean changesMade;

	private String competitionName;
	private boolean useLetterGroupNames;
	private ArrayList<Competitor> competitors = new ArrayList<Competitor>();
	private ArrayList<Task> roundTasks = new ArrayList<Task>();
	private int selectedRoundIndex;

	// Results, worked out again when next read after a change
	private boolean resultDirty = true;
	private int[][] bestTimes;
	private ArrayList<Competitor> ranking;

	public Competition(MeldeDex editor)
	{
		this.editor = editor;
		roundTasks.add(taskPool.get(0));
	}

	public void setEditor(MeldeDex editor)
	{
		this.editor = editor;
	}

	/**
	 * Every tab rebuilds from this competition. Nothing happens while there is no frame.
	 */
	public void fireChangeEvent()
	{
		if (editor != null) editor.fireChangeEvent();
	}

	/**
	 * Every tab refreshes its data from this competition. Nothing happens while there is no frame.
	 */
	public void fireDataChangeEvent()
	{
		if (editor != null) editor.fireDataChangeEvent();
	}

	public boolean changesMade()
	{
		return changesMade;
	}

	public void setChangesMade(boolean changesMade)
	{
		this.changesMade = changesMade;
	}

	public String getCompetitionName()
	{
		return competitionName;
	}

	public void setCompetitionName(String competitionName)
	{
		this.competitionName = competitionName;
	}

	public boolean useLetterGroupNames()
	{
		return useLetterGroupNames;
	}

	public void setUseLetterGroupNames(boolean useLetterGroupNames)
	{
		this.useLetterGroupNames = useLetterGroupNames;
	}

	// Pilots ///////////////////////////////////////////////////////////////

	public int getCompetitorCount()
	{
		return competitors.size();
	}

	/**
	 * Returns null outside the list, so the Pilot List's empty rows have no pilot.
	 */
	public Competitor getCompetitor(int index)
	{
		if ((index < 0) || (index >= competitors.size())) return null;
		return competitors.get(index);
	}

	/**
	 * Returns false, and adds nothing, when a pilot of that name is already on the list.
	 */
	public boolean addCompetitor(Competitor competitor)
	{
		for (Competitor comp : competitors)
		{
			if (comp.getName().equals(competitor.getName())) return false;
		}
		competitors.add(competitor);
		pilotsChanged();
		return true;
	}

	public void removeCompetitor(Competitor competitor)
	{
		if (competitors.remove(competitor)) pilotsChanged();
	}

	private void pilotsChanged()
	{
		setResultDirty();
		setChangesMade(true);
		// The frame is laid out right after the rebuild, because the first layout of the rebuilt
		// columns would otherwise end the edit that the Pilot List opens on the next row.
		fireChangeEvent();
		if (editor != null) editor.validate();
	}

	// Rounds ///////////////////////////////////////////////////////////////

	public int getNumberOfRounds()
	{
		return roundTasks.size();
	}

	/**
	 * New rounds get the pool's first task, and each pilot a RoundScore for them. Rounds are
	 * dropped from the end.
	 */
	public void setNumberOfRounds(int rounds)
	{
		while (roundTasks.size() > rounds) roundTasks.remove(roundTasks.size()-1);
		while (roundTasks.size() < rounds) roundTasks.add(taskPool.get(0));
		for (Competitor comp : competitors)
		{
			comp.setNumberOfRounds(rounds);
		}
		if (selectedRoundIndex >= rounds) selectedRoundIndex = rounds-1;
		setResultDirty();
	}

	public Task getRoundTask(int round)
	{
		return roundTasks.get(round);
	}

	public void setRoundTask(int round, Task task)
	{
		roundTasks.set(round, task);
		setResultDirty();
	}

	public int getSelectedRoundIndex()
	{
		return selectedRoundIndex;
	}

	public void setSelectedRoundIndex(int selectedRoundIndex)
	{
		this.selectedRoundIndex = selectedRoundIndex;
	}

	public Task getSelectedTask()
	{
		return getRoundTask(selectedRoundIndex);
	}

	// Groups ///////////////////////////////////////////////////////////////

	/**
	 * The highest group number in the round, at least 1.
	 */
	public int getGroupCount(int round)
	{
		int groupCount = 1;
		for (Competitor comp : competitors)
		{
			groupCount = Math.max(groupCount, comp.getGroup(round));
		}
		return groupCount;
	}

	/**
	 * The highest group count of all rounds, at least 1.
	 */
	public int getMaxGroupCount()
	{
		int groupCount = 1;
		for (int round = 0; round < getNumberOfRounds(); round++)
		{
			groupCount = Math.max(groupCount, getGroupCount(round));
		}
		return groupCount;
	}

	/**
	 * The Round Scores table gives each group a header row followed by its pilots. Returns the
	 * group of the row.
	 */
	public int getGroupInRound(int round, int row)
	{
		int groupCount = getGroupCount(round);
		for (int group = 1; group < groupCount; group++)
		{
			row -= 1 + getGroupSize(round, group);
			if (row < 0) return group;
		}
		return groupCount;
	}

	/**
	 * Returns the pilot on a Round Scores row, or null on a group header row.
	 */
	public Competitor getCompetitorInRoundScoresTable(int round, int row)
	{
		int group = getGroupInRound(round, row);
		for (int g = 1; g < group; g++)
		{
			row -= 1 + getGroupSize(round, g);
		}
		// Row 0 of the group is its header, which gives index -1 and so null
		return new CompetitorGroup(this, group, round).GetCompetitor(row-1);
	}

	private int getGroupSize(int round, int group)
	{
		int size = 0;
		for (Competitor comp : competitors)
		{
			if (comp.getGroup(round) == group) size++;
		}
		return size;
	}

	// Results //////////////////////////////////////////////////////////////

	public void setResultDirty()
	{
		resultDirty = true;
	}

	/**
	 * Works out the best time of each group, every pilot's total and the ranking, once after each
	 * change rather than on every cell paint.
	 */
	void calcResults()
	{
		if (!resultDirty) return;
		resultDirty = false;
		bestTimes = new int[getNumberOfRounds()][getMaxGroupCount()+1];
		for (int round = 0; round < getNumberOfRounds(); round++)
		{
			boolean isSpeedTask = getRoundTask(round).isSpeedTask();
			for (Competitor comp : competitors)
			{
				int time = comp.getTaskTotalTime(round);
				int group = comp.getGroup(round);
				int best = bestTimes[round][group];
				// Duration tasks take the longest time as best, speed tasks the shortest
				if ((time > 0) && ((best == 0) || (isSpeedTask ? time < best : time > best)))
				{
					bestTimes[round][group] = time;
				}
			}
		}
		for (Competitor comp : competitors)
		{
			comp.calcTotalScore();
		}
		ranking = new ArrayList<Competitor>(competitors);
		Collections.sort(ranking);
	}

	/**
	 * The score for a total time against the best of its group in that round, so the best pilot
	 * of each group gets 1000. Speed times are in hundredths of a second.
	 */
	public int getTaskScore(int round, int group, int totalTime)
	{
		if (totalTime <= 0) return 0;
		calcResults();
		int best = bestTimes[round][group];
		if (getRoundTask(round).isSpeedTask()) return (int)Math.round(1000.0*best/totalTime);
		return (int)Math.round(1000.0*totalTime/best);
	}

	/**
	 * Returns the pilot at a position of the ranking, or null past the end.
	 */
	public Competitor getCompetitorAtPosition(int position)
	{
		calcResults();
		if (position >= ranking.size()) return null;
		return ranking.get(position);
	}
}
