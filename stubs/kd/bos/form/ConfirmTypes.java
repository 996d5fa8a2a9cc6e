// Host platform stand-in (kd.bos): kinds of confirm boxes.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
