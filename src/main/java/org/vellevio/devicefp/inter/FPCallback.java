package org.vellevio.devicefp.inter;

import java.util.Map;

/**
 * Receives results tagged with the organisation's transaction or local serial number.
 */
public interface FPCallback {

    /**
     * @param org_tran_id 机构交易流水号/机构本地流水号
     * @param result 结果数据
     */
    public void callback(final String org_tran_id, final Map<String, String> result);
}
