package co.valmera.app.data.model.chatV2;

import java.util.ArrayList;

/** A report of a conversation: the chosen reason ids and any other reason written out. */
public class ReportAbusiveChat {
    private final Integer conversationId;
    private final String reasonOther;
    private final ArrayList<Integer> reasons;

    public ReportAbusiveChat(Integer conversationId, String reasonOther, ArrayList<Integer> reasons) {
        this.conversationId = conversationId;
        this.reasonOther = reasonOther;
        this.reasons = reasons;
    }
}
