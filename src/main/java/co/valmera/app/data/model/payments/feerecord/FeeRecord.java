package co.valmera.app.data.model.payments.feerecord;

import java.io.Serializable;

/** A student's fee record (its installments are listed by its id). */
public class FeeRecord implements Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
