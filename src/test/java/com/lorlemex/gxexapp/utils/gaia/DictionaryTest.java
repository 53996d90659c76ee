/*
 * Opens the online application screen in edit-again mode with two parties, whose certificate-type
 * codes are "414" and "999". It waits until the first row shows the name looked up for its code,
 * then checks that the dictionary was asked for by name and that the unknown code kept the default
 * label.
 */
package com.lorlemex.gxexapp.utils.gaia;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AppCertRequestEntity;
import com.lorlemex.gxexapp.entity.CertRequestObjectEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.entity.materialMap;
import com.lorlemex.gxexapp.ui.OnlineHandle.OnlineBidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The data dictionary: a party's certificate type named from its code (the bank picker of a refund: BillsAndPapersTest). */
@RunWith(AppTestRunner.class)
public class DictionaryTest {

    /**
     * Of all requests the test server received, keeps those whose path ends in
     * AppDictionary.action. reduce((a, b) -> b) picks the last of them, and get() fails the test
     * when none was made. The dictName query parameter is returned.
     */
    private static String asked() {
        return AppServer.start().received().stream().filter(r -> r.path.endsWith("AppDictionary.action"))
                .reduce((a, b) -> b).get().query.get("dictName");
    }

    private static CertRequestObjectEntity party(String name, String identityType) {
        CertRequestObjectEntity party = new CertRequestObjectEntity();
        party.name = name;
        party.identityType = identityType;
        return party;
    }

    /**
     * Builds the row anew from the adapter with no recycled view, so the text reflects the
     * adapter's current data.
     */
    private static String typeShown(ListView parties, int row) {
        return ((TextView) parties.getAdapter().getView(row, null, parties).findViewById(R.id.partyTypeTV)).getText().toString();
    }

    @Test
    public void aPartysCertificateTypeIsNamedFromItsCodeAndAnUnknownCodeKeepsTheDefault() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        AppCertRequestEntity again = new AppCertRequestEntity();
        again.appCertRequest = new OnlineHandleEntity();
        again.appCertRequest.applyMode = "本人申办";
        again.appCertRequest.materialMap.add(new materialMap());
        // Code "414" is expected to become the passport label. "999" has no dictionary entry, so
        // its row keeps the default resident-ID label.
        again.appCertRequest.objects.add(party("张三", "414"));
        again.appCertRequest.objects.add(party("张大山", "999"));
        // ifEditAgain with the editAgain entity makes the screen fill its parties from that entity
        // instead of starting empty.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), OnlineBidActivity.class)
                .putExtra("key", "国内公证").putExtra("ifEditAgain", true).putExtra("editAgain", again);
        OnlineBidActivity bid = Robolectric.buildActivity(OnlineBidActivity.class, edit).setup().get();
        ListView parties = bid.findViewById(R.id.selfListView);
        // The first row changes only once the dictionary reply has been applied, so waiting on it
        // orders both checks after that reply.
        idleUntil(() -> typeShown(parties, 0).equals("普通护照编号: "));
        assertEquals("证件类型", asked());
        // The reply has arrived by now, so the default label on row 1 shows that an unknown code
        // leaves the label as it was.
        assertEquals("居民身份证编号: ", typeShown(parties, 1));
    }
}
