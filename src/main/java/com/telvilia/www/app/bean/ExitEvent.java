package com.telvilia.www.app.bean;

/**
 * Fuction:退出事件的消息体
 */
public class ExitEvent {
}
