package org.vellevio.devicefp;

/**
 * 检查 su 是否存在的命令，由 CommandRunner 执行；有输出即视为已 root
 */
public class SuBinaryCheck {
	/**
	 * If running this throws, startCollect catches it and records is_root as 0.
	 */
	final String[] command = {"/system/xbin/which", "su"};
}
