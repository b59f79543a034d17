/*
 * Holds four strings as a Serializable bean: quetitle, statuesshow, quetime and queid, set through
 * the four-argument constructor or the setters. Without a declared serialVersionUID, the default
 * one comes from the class shape, so editing the fields breaks reading of copies serialized
 * earlier. toString prints all four fields.
 */
package com.melreto.stipend.adapters;

import java.io.Serializable;

public class StudentQ implements Serializable{
	
	private String quetitle;
	private String statuesshow;
	private String quetime;
	private String queid;
	public StudentQ() {
		super();
	}
	
	/**
	 * Takes the values in the order quetitle, statuesshow, quetime, queid; swapping two String
	 * arguments compiles without error.
	 */
	public StudentQ(String quetitle, String statuesshow, String quetime,String queid) {
		super();
		this.quetitle = quetitle;
		this.statuesshow = statuesshow;
		this.quetime = quetime;
		this.queid = queid;
	}

	public String getQuetitle() {
		return quetitle;
	}

	public void setQuetitle(String quetitle) {
		this.quetitle = quetitle;
	}

	public String getStatuesshow() {
		return statuesshow;
	}

	public void setStatuesshow(String statuesshow) {
		this.statuesshow = statuesshow;
	}

	public String getQuetime() {
		return quetime;
	}

	public void setQuetime(String quetime) {
		this.quetime = quetime;
	}

	public String getQueId() {
		return queid;
	}

	public void setQueId(String queid) {
		this.queid = queid;
	}

	@Override
	public String toString() {
		return "StudentQ [quetitle=" + quetitle + ", statuesshow=" + statuesshow + ", quetime=" + quetime + ",queid=" + queid + "]";
	}

}
