package com.norriro.smart.sdk.android.enduser;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.PagedResult;
import com.norriro.smart.sdk.android.ServiceException;

/**
 * *手机用户管理*
 * <p>
 * {@link EnduserManager} 允许您查询和保存手机用户.
 * <p>
 * 示例代码:
 * <pre>
 * <code>
 * OAuth2Client client = new OAuth2Client()
 * client.setAccessToken(accessToken);
 * EnduserManager endusersMgr = client.getEndusersManager();
 * PagedResult<Enduser> result = endusersMgr.queryEndusers(new QueryEnduserCriteria().setId(myEnduserId));
 * </code>
 * </pre>
 */
public interface EnduserManager {

	/**
	 * @hide
	 */
	void saveEnduser(String id, SaveEnduserParameters parameters) throws ServiceException, ClientException;


	/**
	 * *查询用户*
	 * @param criteria *查询条件*
	 * @return *分页后的查询结果*
	 */
	PagedResult<Enduser> queryEndusers(QueryEnduserCriteria criteria) throws ServiceException, ClientException;
}
