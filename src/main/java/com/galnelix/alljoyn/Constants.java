/*
 * Packet layout sizes and command bytes: a 3-byte header, one command byte, then a 20-digit length
 * field and the data. AlljoynService.Receive switches on the command byte.
 */
package com.galnelix.alljoyn;

public class Constants
{
    public static final int HEAD_LENGTH = 3;
    
    public static final int COMMAND_LENGTH = 1;
    
    //默认20位, 不够补0  
    public static final int DATA_SIZE_LENGTH = 20;
    
    /*===================== COMMAND =====================*/
    //文件总大小
    public static final byte COMMAND_FILE_SIZE =         0x00;
    
    //文件后缀名
    public static final byte COMMAND_FILE_SUFFIX =       0x01;
    
    //文件内容
    public static final byte COMMAND_FILE_CONTENT =      0x02;
    
    //文件发送结束
    public static final byte COMMAND_FILE_END =          0x03;
    
    //文件名称
    public static final byte COMMAND_FILE_NAME =         0x04;

    public static final byte COMMAND_SEND_REQNAME =      0x05;

    public static final byte COMMAND_MSG_RETURN =        0x06;
}
