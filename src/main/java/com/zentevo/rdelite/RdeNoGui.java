/*
 * Runs the RdeAbstract engine without any user interface. The constructor passes false and null to
 * the base class, stores the host in the inherited m_host, and keeps the credentials that
 * getFtpLogin and getFtpPassword return.
 */
package com.zentevo.rdelite;

// this is a minimal implementation of RDELite without any GUI
public class RdeNoGui extends RdeAbstract{
	String login, password;
	public RdeNoGui(String host, String login, String password){
		super(false,null);
		m_host = host;
		this.login = login;
		this.password = password;
	}

	/* RdeAbstract abstract methods */
	protected boolean checkValues(){return true;}
	public 	String getHttpRoot(String vers){return "";}
	public 	String getDefaultRootRdt(String vers){return "";}
	protected String getPasswordFile(String vers){return "";}
	protected int    getMaxLine(){return -1;}
	/**
	 * Always reports false, and no conversion takes place.
	 */
	protected boolean convert(String fileName, int maxLine){return false;}
	protected String getFtpLogin(){return login;}
	protected String getFtpPassword(){return password;}
	protected String getFtpRoot( ){return "";}
	/**
	 * Returns the value unchanged, so no column formatting is applied.
	 */
	public 	String getGoodFormat(int column, String value) throws Exception{return value;}
	protected String	getEditValue(int col){return null;}
	public 	String getDefaultUnitId(){return "1";}

	//nothing to do
	protected void setEditValue(Object var, int col, String text){}
	/**
	 * These hooks have empty bodies, so calls from the base class do nothing here.
	 */
	protected void rowToEdit	  (int	 row ){}
	protected void rowToWrite    (int	 row){}
 }
