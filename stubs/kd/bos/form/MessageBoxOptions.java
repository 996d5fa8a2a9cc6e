// Host platform stand-in (kd.bos): the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
