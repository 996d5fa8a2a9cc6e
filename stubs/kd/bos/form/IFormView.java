// Host platform stand-in (kd.bos): a form's view as the plug-ins see it; kd.bos.mvc.form.FormView
// is the host's one.
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    String getPageId();

    IFormView getMainView();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    void setStatus(OperationStatus status);

    void cacheFormShowParameter();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String title, String message, MessageTypes type);

    void showFieldTip(FieldTip tip);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void invokeOperation(String operateKey);

    void invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();
}
