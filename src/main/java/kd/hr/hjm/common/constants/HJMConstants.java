package kd.hr.hjm.common.constants;

/**
 * 职位管理常量
 */
public class HJMConstants {

    /**
     * 职位管理数据库路由
     */
    public static final String DB_ROUTE_HJM = "hr";
}
