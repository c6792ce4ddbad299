/*
 * Holds one test result for list display: the test name, a numeric score, and the grade and date
 * as text.
 */
package com.melnobex.myspelltest;

public class TestWithScoreGradeDate {
	
	String testName ;		
	int score;			
	String grade;			
	String date;	
	
	public TestWithScoreGradeDate(String pTestName,
								  int pScore,
								  String pGrade,
								  String pDate)
	{
		this.testName=pTestName;
		this.score=pScore;
		this.grade=pGrade;
		this.date=pDate;		
	}		
}
