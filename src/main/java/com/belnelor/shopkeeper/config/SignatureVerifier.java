/*
 * Compares the app's installed signing certificate, as hex text, with a fixed expected value.
 * getAppSignature asks the PackageManager for this package's signatures and joins the
 * toCharsString output of each one in order. Any failure along the way is logged and yields null.
 * isSignatureValid compares that string with the embedded constant, so null or a different
 * certificate string returns false. getInstance stores the application context, so the singleton
 * does not hold an activity.
 */
package com.belnelor.shopkeeper.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.belnelor.shopkeeper.base.util.LogUtil;

public class SignatureVerifier {

    private static SignatureVerifier instance;

    /**
     * getInstance passes the application context here; the public constructor stores whatever
     * context it receives.
     */
    private Context context;

    public SignatureVerifier(Context context){
        this.context = context;
    }

    public static SignatureVerifier getInstance(Context context){
        if(instance == null){
            synchronized (SignatureVerifier.class){
                if(instance == null){
                    // Built from the application context, whichever context the first caller
                    // passes.
                    instance = new SignatureVerifier(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getAppSignature(){
        try {
            String packageName = this.context.getPackageName();
            PackageManager pm = this.context.getPackageManager();
            // GET_SIGNATURES fills the signatures array with the package's signing certificates.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            StringBuilder builder = new StringBuilder();
            // Several signatures are joined with no separator, so a package with more than one
            // gives a longer string than any single certificate.
            for (Signature signature : signatures) {
                builder.append(signature.toCharsString());
            }
            return builder.toString();
        }catch (Exception e){
            LogUtil.logError(e);
        }
        // Reached only after an exception; a null here makes isSignatureValid return false.
        return null;
    }

    public boolean isSignatureValid(){
        String validSignature = "3082038b30820273a00302010202042707b659300d06092a864886f70d01010b05003076310b300906035504061302434e3111300f060355040813085a68654a69616e67310f300d060355040713064e696e67426f31153013060355040a130c7777772e796c6a662e636f6d31153013060355040b130c7777772e796c6a662e636f6d311530130603550403130c59756e4c69616e4a696e4675301e170d3136303930323038303933305a170d3431303832373038303933305a3076310b300906035504061302434e3111300f060355040813085a68654a69616e67310f300d060355040713064e696e67426f31153013060355040a130c7777772e796c6a662e636f6d31153013060355040b130c7777772e796c6a662e636f6d311530130603550403130c59756e4c69616e4a696e467530820122300d06092a864886f70d01010105000382010f003082010a0282010100f886958efbf4250dcf1f42a56e975930bef26e191a1a8b95dc8b011ccad19362dcce67e36ebee31630779628f8e023819863d085d898018ffffd2c141c42af7ec9e0f007e7a01376a7095456aa93cb40ab9c86b4de3beecd9111cb906150d93017a7502f439ad39fcddd863a5b0f22561f683cd827378500d4202781b0bb7978b2f0c8de62755fa4c56832153173c03cc24b9458cb2be83f78201f0ab36d09281f51a3a09b8bbea074914107e7096baf4183b55bffcb56e43dbc00bb58c1b842ffb84780f8b0c378cd7cd4fb881cea96adc106ae6aa082495181f66e843dfdee9eb1fa6e39a632afc73e6a01ac7c9428a5632734fed5b1fe872fd3cbdcfacc970203010001a321301f301d0603551d0e0416041423d874fca674dbd3f9130dcc45227ffc3d2e6e5f300d06092a864886f70d01010b050003820101003f53aad092a279cd6b4ea9c882309e7e2563150b5a97fc945d44fe4bab0616a102c1c8513f10198d2b904fd8652411b3ae73a44f2c47184ff1f05d076bc2b78aa7d44b21309feb32f3a68d5c10b17f55f7786d2c20324520f45088c3b346b6126e68bf67dbd1e7c1348cbff769071411a267997bd931665cfab2798fb42996da5bd01367088610e8bfb247e3fac5c9979b8feebd675bc0334214f742a2cae1b6f0969ad19ab5d5c2498f92a97859fa7a0bb940671b2cf2a76763e1db73cff6faf95b1a2c9783a0df4e4d5e7e521b5f6606970d86bdcd3653c3a24c1119fc953629e0a838b62f4352e34edddf0585cabc63b9f34d9282a860838fb04667ac5085";
        String currentSignature = getAppSignature();
        // equals is called on the constant, so a null current signature gives false instead of
        // throwing.
        return validSignature.equals(currentSignature);

    }


}
