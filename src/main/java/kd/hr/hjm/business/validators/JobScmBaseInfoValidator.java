/*
 * Checks whether a job scheme number is already used in hbjm_jobscmhr, returning a localized
 * message when it is taken or an empty string when it is free.
 */
package kd.hr.hjm.business.validators;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 职位体系基础信息校验
 */
public class JobScmBaseInfoValidator {

    /**
     * 校验职位体系编码是否已被其他职位体系使用
     *
     * @param number 编码
     * @return 校验失败信息，为空表示编码未被使用
     */
    public static String checkNumberExist(String number) {
        if (!QueryServiceHelper.exists("hbjm_jobscmhr", new QFilter[] {new QFilter("number", "=", number)})) {
            return "";
        }
        // The number fills the %s slot of the loaded message.
        return String.format(ResManager.loadKDString("编码“%s”已存在。", "JobScmBaseInfoValidator_0", "odc-hjm-business"), number);
    }
}
