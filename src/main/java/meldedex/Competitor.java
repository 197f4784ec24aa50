package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One pilot: the Pilot List properties, one RoundScore per round and the penalty. The totals are
 * worked out by the competition when its results are dirty.
 */
public class Competitor implements Serializable, Comparable<Competitor>
{
	private static final long serialVersionUID = 1L;
	private Competition competition;
	// Keyed by the Pilot List column names; "Name" holds the name
	private HashMap<String, String> properties = new HashMap<String, String>();
	private ArrayList<RoundScore> roundScores = new ArrayList<RoundScore>();
	private int penalty;

	// Results, kept up to date by Competition.calcResults
	private int totalScore;
	private int discardRound = -1;
	private int discardScore;

	public Competitor(Competition competition, String name)
	{
		this.competition = competition;
		setProperty("Name", name);
		setNumberOfRounds(competition.getNumberOfRounds());
	}

	public String getName()
	{
		return getProperty("Name");
	}

	public String getProperty(String key)
	{
		// Unset keys read as "", because frequencies and teams are compared with equals.
		String value = properties.get(key);
		return (value == null) ? "" : value;
	}

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	/**
	 * Adds RoundScores for new rounds at the end, or drops those of removed rounds.
	 */
	void setNumberOfRounds(int rounds)
	{
		while (roundScores.size() > rounds) roundScores.remove(roundScores.size()-1);
		while (roundScores.size() < rounds)
		{
			int round = roundScores.size();
			roundScores.add(new RoundScore(competition, round, competition.getRoundTask(round)));
		}
	}

	public int getGroup(int round)
	{
		return roundScores.get(round).getGroup();
	}

	public void setGroup(int round, int group)
	{
		roundScores.get(round).setGroup(group);
	}

	public int getTaskTime(int round, int flight)
	{
		return roundScores.get(round).getTime(flight);
	}

	public void setTaskTime(int round, int flight, int time)
	{
		roundScores.get(round).setTime(flight, time);
	}

	public int getTaskTotalTime(int round)
	{
		return roundScores.get(round).getTotalTime();
	}

	public int getPenalty()
	{
		return penalty;
	}

	public void setPenalty(int penalty)
	{
		this.penalty = penalty;
	}

	/**
	 * Sums the round scores and the penalty. With 5 or more rounds the lowest round score is
	 * discarded.
	 */
	void calcTotalScore()
	{
		int rounds = competition.getNumberOfRounds();
		totalScore = penalty;
		discardRound = -1;
		discardScore = 0;
		for (int round = 0; round < rounds; round++)
		{
			int score = competition.getTaskScore(round, getGroup(round), getTaskTotalTime(round));
			totalScore += score;
			if ((rounds >= 5) && ((discardRound < 0) || (score < discardScore)))
			{
				discardRound = round;
				discardScore = score;
			}
		}
		totalScore -= discardScore;
	}

	public int getTotalScore()
	{
		competition.calcResults();
		return totalScore;
	}

	public boolean isDiscardRound(int round)
	{
		competition.calcResults();
		return round == discardRound;
	}

	/**
	 * Percentage of the winner's total.
	 */
	public float getPercent()
	{
		int best = competition.getCompetitorAtPosition(0).getTotalScore();
		if (best <= 0) return 0;
		return 100f * getTotalScore() / best;
	}

	/**
	 * Ranking order: higher total first, and on equal totals the higher discarded score first.
	 */
	public int compareTo(Competitor other)
	{
		if (totalScore != other.totalScore) return Integer.compare(other.totalScore, totalScore);
		return Integer.compare(other.discardScore, discardScore);
	}
}
