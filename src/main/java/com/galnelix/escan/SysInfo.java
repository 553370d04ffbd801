package com.galnelix.escan;

/**
 * Holds device and display metrics. The constructor sets only the CPU and memory fields; the rest
 * stay 0.
 */
class SysInfo
{
	public int      iCpuCount;          // --- CPU count
	public int      iMemTotal;          // --- Total memory
	public int      iMemFree;           // --- Remaining free memory
	public String   strProcessor;       // --- Processor info

	public float    xdpi;               // --- DPI in x-direction
	public float    ydpi;               // --- DPI in y-direction

	public int      cxScreen;
	public int      cyScreen;

	public float    cxIcon;             // --- Max icon width
	public float    cxThumbnail;        // --- Max thumbnail width
	public float    cyThumbnail;        // --- Max thumbnail height

	public SysInfo()
	{
		 // CPU count defaults to 1, not 0.
		 iCpuCount = 1;
		 iMemTotal = 0;
		 iMemFree = 0;
		 strProcessor = "";
	}

}
