/*
 * Builds and parses the bus packet: HEAD, one command byte and, when there is data, a 20-digit
 * zero-padded decimal length followed by the data bytes. The String form of generatePackage treats
 * an empty string like null, so a packet with no data is 4 bytes long. The parsers read the length
 * field at offset 4, copy that many bytes from offset 24 and return them raw, as a String, or as a
 * number parsed from that String. AlljoynService builds every outgoing packet here, and Receive
 * picks the parser by command.
 */
package com.galnelix.alljoyn;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageManager
{
    /**
     * These must match the three bytes that AlljoynService.isProtocol checks.
     */
    private static final byte[] HEAD = new byte[]{0x50, 0x4C, 0x4B};
    
    /**
     * 
     * description  生成发送指令包
     * param command 指令
     * param data 要发送的数据
     * return Package
     * 
     */
    public static byte[] generatePackage(int command, byte[] data)
    {
        // Base size is 4; data adds 20 for the length field plus its own length.
        int iPackageLength =    Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH;
        
        //生成包格式 head + command
        byte[] szCommand = new byte[]{(byte) command};
        // Null data means no length field at all, while an empty array still gets an all-zero
        // field, giving a 24-byte packet.
        int iDataLen = data == null ? 0 : data.length;

        //前3个字节协议头 + 第4个字节指令 + 第5到24字节的发送数据总大小 + 第25个字节之后数据
        if(data != null)
        {
            iPackageLength +=   Constants.DATA_SIZE_LENGTH + iDataLen;
        }
        
        byte[] szPackage = new byte[iPackageLength];
        
        //将协议头HEAD拷贝到package中
        System.arraycopy(HEAD, 0, szPackage, 0, Constants.HEAD_LENGTH);
        
        //命令command拷贝到package中
        System.arraycopy(szCommand, 0, szPackage, Constants.HEAD_LENGTH, Constants.COMMAND_LENGTH);
        
        //数据大小拷贝到package中
        if(data != null) 
        {
            // For example, a 5120-byte chunk writes "00000000000000005120" into bytes 4 to 23.
            String strDataSize = String.format("%020d", iDataLen);
            System.arraycopy(strDataSize.getBytes(), 0, szPackage, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH, Constants.DATA_SIZE_LENGTH);
            
            //要发送的数据拷贝到package中
            System.arraycopy(data, 0, szPackage, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH + Constants.DATA_SIZE_LENGTH, iDataLen);
        }
        return szPackage;
    }
    
    public static byte[] generatePackage(int command, String data)
    {
        int iPackageLength =    Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH;
        
        //生成包格式 head + command
        byte[] szCommand = new byte[]{(byte) command};
        // Uses the platform default charset, so the length counts encoded bytes, not characters.
        byte[] szData = TextUtils.isEmpty(data) ? new byte[0] : data.getBytes();
        int iDataLen = szData.length;

        // Unlike the byte[] form, an empty string adds no length field, so the packet is only 4
        // bytes.
        if(!TextUtils.isEmpty(data))
        {
            iPackageLength +=   Constants.DATA_SIZE_LENGTH + iDataLen;
        }
        
        byte[] szPackage = new byte[iPackageLength];
        
        //将协议头HEAD拷贝到package中
        System.arraycopy(HEAD, 0, szPackage, 0, Constants.HEAD_LENGTH);
        
        //命令command拷贝到package中
        System.arraycopy(szCommand, 0, szPackage, Constants.HEAD_LENGTH, Constants.COMMAND_LENGTH);

        if(!TextUtils.isEmpty(data)) 
        {
            String strDataSize = String.format("%020d", iDataLen);
            System.arraycopy(strDataSize.getBytes(), 0, szPackage, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH, Constants.DATA_SIZE_LENGTH);
            
            //要发送的数据拷贝到package中
            System.arraycopy(szData, 0, szPackage, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH + Constants.DATA_SIZE_LENGTH, iDataLen);
        }
        return szPackage;
    }
    
    /**
     * 
     * description  获取指令
     * param packageData 数据包
     * return command
     * 
     */
    public static int getCommand(byte[] packageData)
    {
        // An empty array gives -1; otherwise the byte after the header is returned sign-extended,
        // and a packet shorter than 4 bytes throws.
        int iPackageLength = packageData.length;
        if(iPackageLength <= 0)
        {
            return -1;
        }
        
        //指令存放在head之后
        return packageData[Constants.HEAD_LENGTH];
    }
    
    /**
     * 
     * description  获取文件总大小
     * param packageData 数据包
     * return DataSize
     * 
     */
    public static long getLongByPackage(byte[] packageData)
    {
        // Trace for a 5000-byte file: the length field "…020" yields 20 bytes of data, "…5000",
        // and the regex yields 5000. A zero-size field stays all zeros and parses as 0.
        int iPackageLength = packageData.length;
        if(iPackageLength <= 0)
        {
            return -1;
        }
        
        //数据大小存放在head + command之后的Constants.DATA_SIZE_LENGTH个字节里
        byte[] szDataSize = new byte[Constants.DATA_SIZE_LENGTH];
        System.arraycopy(packageData, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH, szDataSize, 0, Constants.DATA_SIZE_LENGTH);
        String strDataSize = new String(szDataSize, 0, szDataSize.length);
        
        // Matches the first run of digits that begins with a nonzero digit, which strips leading
        // zeros; with no match, the string is left unchanged.
        String strRegex = "[1-9][0-9]*";
        Pattern pattern=Pattern.compile(strRegex);  
        Matcher match= pattern.matcher(strDataSize);
        if(match.find()) {  
        	strDataSize = match.group();
        }
        
        long lDataSize = Long.valueOf(strDataSize);
        
        //数据存放在数据大小之后
        byte[] szData = new byte[(int) lDataSize];
        // Copies exactly the announced length; extra trailing bytes are ignored, and a shorter
        // packet throws.
        System.arraycopy(packageData, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH + Constants.DATA_SIZE_LENGTH, szData, 0, (int) lDataSize);
        
        String strData = new String(szData, 0, szData.length);
        match= pattern.matcher(strData);
        if(match.find()) {  
        	strData = match.group();
        }
        
 
        return Long.valueOf(strData);
    }
    
    /**
     * 
     * description  获取发送数据
     * param packageData 数据包
     * return bytes
     * 
     */
    public static byte[] getBytesByPackage(byte[] packageData)
    {
        // Returns the raw data bytes; content packets built from byte[] always carry a length
        // field, even when it is zero.
        int iPackageLength = packageData.length;
        if(iPackageLength <= 0)
        {
            return null;
        }
        
        //数据大小存放在head + command之后的Constants.DATA_SIZE_LENGTH个字节里
        byte[] szDataSize = new byte[Constants.DATA_SIZE_LENGTH];
        System.arraycopy(packageData, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH, szDataSize, 0, Constants.DATA_SIZE_LENGTH);
        String strDataSize = new String(szDataSize, 0, szDataSize.length);

        // Drops leading '0' characters; an all-zero field never breaks the loop, so it parses as 0
        // and gives an empty array.
        for(int i=0;i<strDataSize.length();i++){
            if(strDataSize.charAt(i)!='0'){
                strDataSize = strDataSize.substring(i);
                break;
            }
        }

        long lDataSize = Long.valueOf(strDataSize);
        
        //数据存放在数据大小之后
        byte[] szData = new byte[(int) lDataSize];
        System.arraycopy(packageData, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH + Constants.DATA_SIZE_LENGTH, szData, 0, (int) lDataSize);
        return szData;
    }
    
    /**
     * Same length parsing as getLongByPackage; the data is decoded with the default charset,
     * matching the encoding used by generatePackage(int, String).
     */
    public static String getStringByPackage(byte[] packageData)
    {
        int iPackageLength = packageData.length;
        if(iPackageLength <= 0)
        {
            return null;
        }
        
        //数据大小存放在head + command之后的Constants.DATA_SIZE_LENGTH个字节里
        byte[] szDataSize = new byte[Constants.DATA_SIZE_LENGTH];
        System.arraycopy(packageData, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH, szDataSize, 0, Constants.DATA_SIZE_LENGTH);
        String strDataSize = new String(szDataSize, 0, szDataSize.length);

        String strRegex = "[1-9][0-9]*";
        Pattern pattern=Pattern.compile(strRegex);  
        Matcher match= pattern.matcher(strDataSize);
        if(match.find()) {  
        	strDataSize = match.group();
        }
        
        long lDataSize = Long.valueOf(strDataSize);
        
        //数据存放在数据大小之后
        byte[] szData = new byte[(int) lDataSize];
        System.arraycopy(packageData, Constants.HEAD_LENGTH + Constants.COMMAND_LENGTH + Constants.DATA_SIZE_LENGTH, szData, 0, (int) lDataSize);
        
        // An empty-string packet has no length field, so its bytes 4 to 23 are read from beyond
        // the packet, and the copy throws.
        return new String(szData, 0, szData.length);
    }
}
