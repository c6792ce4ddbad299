/*
 * Binds an array of test results to list rows, filling a test name, score, grade and date text
 * view in each row. A row is inflated only when the list offers no recycled view. Its four view
 * lookups are then cached in a holder kept as the row's tag, so later reuse skips findViewById and
 * only resets the text.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TestWithScoreGradeDateAdaptor extends ArrayAdapter<TestWithScoreGradeDate>
{
	int layoutResourceId;    
    Context context;    
    TestWithScoreGradeDate data[] = null;
    
    public TestWithScoreGradeDateAdaptor(Context context, int layoutResourceId, TestWithScoreGradeDate[] data) 
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
	public View getView(int position, View convertView, ViewGroup parent)
    {        
        View row = convertView;
        TestWithScoreGradeDateHolder holder = null;
       
        if(row == null)
        {        	
            // The context given to the constructor must be an Activity, because its inflater is
            // reached through a cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new TestWithScoreGradeDateHolder();
            holder.txtTestName= (TextView)row.findViewById(R.id.custom_list_testName);
            holder.txtScore= (TextView)row.findViewById(R.id.custom_list_score);
            holder.txtGrade= (TextView)row.findViewById(R.id.custom_list_grade);
            holder.txtDate= (TextView)row.findViewById(R.id.custom_list_date);
            
            row.setTag(holder);
        }
        else
        {
            holder = (TestWithScoreGradeDateHolder)row.getTag();
        }
       
        TestWithScoreGradeDate testwithscoregradedate = data[position];
        holder.txtTestName.setText(testwithscoregradedate.testName);
        // The score is turned into a string because setText with an int would be read as a
        // resource id; a score of 85 shows as "85".
        holder.txtScore.setText(""+testwithscoregradedate.score);
        holder.txtGrade.setText(testwithscoregradedate.grade);
        holder.txtDate.setText(testwithscoregradedate.date);
       
        return row;
    }
   
    static class TestWithScoreGradeDateHolder
    {        	
    	TextView txtTestName;
    	TextView txtScore;
    	TextView txtGrade;
    	TextView txtDate;
    }
}
