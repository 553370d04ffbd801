/*
 * Collects device parameters into the shared static m_SysInfo. InitEnvironment copies screen size,
 * density and the standard icon and thumbnail sizes from the activity, then reads /proc/cpuinfo
 * and /proc/meminfo. Each proc file is parsed into parallel name and value lists, which lookup
 * helpers scan to fill CPU count, BogoMIPS, processor string and total and free memory.
 */
package com.galnelix.escan;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class SystemInfo 
{
    //系统参数
    public static float[] gsm_arBogoMIPS;//处理器时钟速度
    //系统及应用参数
    private static DisplayMetrics m_dm = new DisplayMetrics();
    public static SysInfo m_SysInfo = new SysInfo();
    //硬件信息
    private static ArrayList<String> m_arMemInfoName;
    private static ArrayList<String> m_arMemInfoValue;
    private static ArrayList<String> m_arCpuInfoName;
    private static ArrayList<String> m_arCpuInfoValue;
    /**
     * Splits each line at its first colon into a trimmed name and value, so "processor\t: 0" adds
     * "processor" and "0"; lines without a colon, such as blank separators, are skipped. Returns
     * false if the file is absent or an IOException occurs, and then the lists may hold part of
     * the file.
     */
    private static boolean getHardwareInfo(String file, ArrayList<String> arName, ArrayList<String> arValue)
    {
    	String strLine = null;
        File f = new File(file);
        if(f.exists())
    	{
        	try {
                FileReader fr = new FileReader(f);
                BufferedReader br = new BufferedReader(fr);
                if(br != null)
                {
                    while(true)
                    {
                    	strLine = br.readLine();
                    	if(strLine == null)
                    		break;
                    	int pos = strLine.indexOf(":");
                    	if(pos != -1)
                    	{
	                    	String str = strLine.substring(0, pos);
	                    	arName.add(str.trim());   
	                    	str = strLine.substring(pos+1);       
	                    	arValue.add(str.trim());             	                    	
                    	}
                    }
                    br.close();
                    return true;
                }
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
        return false;
    }
    /**
     * Counts names equal to "processor" (case-sensitive) and reports at least 1, so the BogoMIPS
     * array is never empty.
     */
    private static int getCpuCount()
    {
    	int i, iCount = 0;
        for(i = 0; i < m_arCpuInfoName.size(); i++)
        {
        	if (m_arCpuInfoName.get(i).compareTo("processor") == 0)
        		iCount++;
        }
        if(iCount == 0)	iCount = 1;
        return iCount;
    }
    /**
     * Matches case-insensitively, so "BogoMIPS" counts too, storing values in file order from
     * index 0; gsm_arBogoMIPS must be allocated first.
     */
    private static void getBogoMips()
    {
    	int i, iCount = 0;
        for(i = 0; i < m_arCpuInfoName.size(); i++)
        {
        	if (m_arCpuInfoName.get(i).compareToIgnoreCase("bogomips") == 0)
        	{
        		gsm_arBogoMIPS[iCount++] = Float.parseFloat(m_arCpuInfoValue.get(i));
        	}
        }
    }
    /**
     * Returns the first exact match's value, or "" when none exists.
     */
    private static String getCpuString(String strName)
    {
        String str = "";
        int i;
        for(i = 0; i < m_arCpuInfoName.size(); i++)
        {
        	if (m_arCpuInfoName.get(i).compareTo(strName) == 0)
        	{
        		str = m_arCpuInfoValue.get(i);
        		break;
        	}
        }
        return str;
    }
    /**
     * Splits on whitespace runs, so the name keeps its colon: "MemTotal:   2048000 kB" gives
     * "MemTotal:" and "2048000".
     */
    private static boolean getMemoryInfo(String file, ArrayList<String> arName, ArrayList<String> arValue)
    {
    	String strLine;
        File f = new File(file);
        if(f.exists())
    	{
        	try {
                FileReader fr = new FileReader(f);
                BufferedReader br = new BufferedReader(fr);
                if(br != null)
                {
                    while(true)
                    {
                    	strLine = br.readLine();
                    	if(strLine == null)
                    		break;
                    	String[] strToken = strLine.split("\\s+");
                    	if (strToken.length >= 2)
                    	{
                    		arName.add(strToken[0]);
                    		arValue.add(strToken[1]);
                    	}
                    }
                    br.close();
                    return true;
                }
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
        return false;
    }
    /**
     * Integer division by 1024 turns the kB figure 2048000 into 2000; returns 0 if the name is
     * absent.
     */
    private static int getMemorySize(String strName)
    {
    	int i, iSize = 0;
        for(i = 0; i < m_arMemInfoName.size(); i++)
        {
        	if (m_arMemInfoName.get(i).compareToIgnoreCase(strName) == 0)
        	{
        		String strValue = m_arMemInfoValue.get(i);
        		iSize = Integer.parseInt(strValue);
            	iSize /= 1024;
        		break;
        	}
        }
        return iSize;
    }	
    private static boolean getCpuInfo()
    {
    	boolean fRet = false;
        // New lists each time, so a repeat call does not append to old entries.
        m_arCpuInfoName = new ArrayList<String>();
        m_arCpuInfoValue = new ArrayList<String>();
        fRet = getHardwareInfo("/proc/cpuinfo", m_arCpuInfoName, m_arCpuInfoValue);
        if(fRet)
        {
        	m_SysInfo.iCpuCount = getCpuCount();
        	// Sized by the processor count before getBogoMips writes into it.
        	gsm_arBogoMIPS = new float[m_SysInfo.iCpuCount];
        	getBogoMips();
        	m_SysInfo.strProcessor = getCpuString("Processor");
        }
        return fRet;
    } 
    private static boolean getMemInfo()
    {
    	boolean fRet = false;
    	m_arMemInfoName = new ArrayList<String>();
    	m_arMemInfoValue = new ArrayList<String>();
    	fRet = getMemoryInfo("/proc/meminfo", m_arMemInfoName, m_arMemInfoValue);
    	// On failure m_SysInfo keeps its earlier memory values.
    	if(fRet)
    	{
    		m_SysInfo.iMemTotal= getMemorySize("MemTotal:");
    		m_SysInfo.iMemFree= getMemorySize("MemFree:");
    	}
    	return fRet;
    } 	
    public static void InitEnvironment(Activity mainActivity)  
    {  
    	mainActivity.getWindowManager().getDefaultDisplay().getMetrics(m_dm);
		m_SysInfo.cxScreen = m_dm.widthPixels;
		m_SysInfo.cyScreen = m_dm.heightPixels;
		m_SysInfo.xdpi = m_dm.xdpi;
		m_SysInfo.ydpi = m_dm.ydpi;      	
		// getDimension returns pixel sizes as floats, scaled for this display.
		m_SysInfo.cxIcon = mainActivity.getResources().getDimension(android.R.dimen.app_icon_size);
		m_SysInfo.cxThumbnail = mainActivity.getResources().getDimension(android.R.dimen.thumbnail_width);
		m_SysInfo.cyThumbnail = mainActivity.getResources().getDimension(android.R.dimen.thumbnail_height);
		getCpuInfo();
		getMemInfo();
    } 
    /**
     * With fRefresh false this returns the value from the last successful read; true rereads
     * /proc/meminfo first.
     */
    public static int getFreeMemory(boolean fRefresh)
    {
    	if(fRefresh) getMemInfo();
    	return m_SysInfo.iMemFree;
    }    
 };
