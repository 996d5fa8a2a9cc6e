// Host platform stand-in (kd.bos): the status of a bill.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
