// HR base layer stand-in (kd.hr.hbp): a plug-in base class on the host's form plug-in.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseList extends AbstractFormPlugin {
}
