/*
 * Base for callbacks attached to selection keys; the select loop stores the ready key before
 * calling run().
 */
package cn.ixvanor.guangyubox.service;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * 
 * 
 * 定义抽象类 Executer ，处理不同的 SelectionKey 业务对象
 * 
 */
abstract class Executer {

	public abstract void run() throws IOException;

	protected SelectionKey key;

}
