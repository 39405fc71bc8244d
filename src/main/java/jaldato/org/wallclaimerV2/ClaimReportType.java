/*
 * Lists report categories, each tied to a string resource id. toString(Resources) looks up the
 * label at call time, so it follows whatever resources are passed in.
 */
package jaldato.org.wallclaimerV2;

import android.content.res.Resources;

public enum ClaimReportType {
    HARASSMENT(R.string.harassment), HATE(R.string.hate), ILLEGAL(R.string.illegal), INTELLECTUAL_PROPERTY(R.string.intellectual_property), OTHER(R.string.other), SPAM(R.string.spam), SUICIDE(R.string.suicide);

    private final int nameId;

    ClaimReportType(int nameId){
        this.nameId=nameId;
    }

    public String toString(Resources resources){
        return resources.getString(nameId);
    }
}
