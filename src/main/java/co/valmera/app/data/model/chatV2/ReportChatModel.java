package co.valmera.app.data.model.chatV2;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

/** The reasons a conversation can be reported for. */
public class ReportChatModel {
    private ArrayList<NameId> reasons;

    public ArrayList<NameId> getReasons() {
        return reasons;
    }
}
