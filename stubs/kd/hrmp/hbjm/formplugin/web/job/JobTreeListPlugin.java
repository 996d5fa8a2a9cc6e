// Job-management module stand-in (kd.hrmp.hbjm): the job tree list plug-in, here a plain list plug-in.
package kd.hrmp.hbjm.formplugin.web.job;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class JobTreeListPlugin extends HRDataBaseList {
}
