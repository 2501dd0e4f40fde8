/*
 * Stand-in for the listener type of China Telecom's SMS pay SDK (cn.egame.terminal.smspay), with only
 * the members CtPay implements.
 */
package cn.egame.terminal.smspay;

public interface EgamePayListener
{
	public void payCancel(String alias);

	public void payFailed(String alias, int errorCode);

	public void paySuccess(String alias);
}
