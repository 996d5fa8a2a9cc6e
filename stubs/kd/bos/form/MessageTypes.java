// Host platform stand-in (kd.bos): kinds of message boxes.
package kd.bos.form;

public enum MessageTypes {
    Default
}
