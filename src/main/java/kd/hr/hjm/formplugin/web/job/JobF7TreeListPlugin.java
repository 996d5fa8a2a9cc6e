package kd.hr.hjm.formplugin.web.job;

import kd.hrmp.hbjm.formplugin.web.job.JobTreeListPlugin;

/**
 * 描述：<br/>
 * F7职位选择器
 */
public class JobF7TreeListPlugin extends JobTreeListPlugin {

}
