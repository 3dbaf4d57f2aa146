package com.velvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.googleauthenticator.AccountDb;
import com.velvaza.model.Credentials;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.MyConstants;

import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Mac;

/**
 * One row per credential: the account and its current six-digit time-based code (RFC 6238,
 * HMAC-SHA1). The seed is the Base32 secret (getAllCred hands it over already decrypted; the
 * same form HandleXMLData checks for otpauth codes with AccountDb.getSigningOracle), the
 * credential's counter is the period in seconds, and the time is the server's, i.e. the device
 * clock minus the synced NTP offset. HomeActivity rebinds the list every second.
 */
public class OtpsAdapter extends RecyclerView.Adapter<OtpsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Credentials> credentials;

    public OtpsAdapter(Context context, ArrayList<Credentials> credentials) {
        this.context = context;
        this.credentials = credentials;
    }

    @Override
    public int getItemCount() {
        return credentials.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_otp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Credentials credential = credentials.get(position);

        holder.tvUser.setText(MyApplication.getInstance().getUserText(context, credential.getUserxml()));
        holder.tvApp.setText(getAccountText(credential));

        // A period of 0 (no counter in the QR code) or none at all falls back to 30 seconds.
        int period = MyConstants.SECONDS / 1000;
        if (credential.getCounter() != null && credential.getCounter() > 0) {
            period = credential.getCounter();
        }
        long serverSeconds = System.currentTimeMillis() / 1000 - AuthPushUtil.getNTPOffset(context);

        // A seed that is not Base32 gets no signer and shows dashes instead of a code.
        String otp = "------";
        if (credential.getSeed() != null) {
            Mac signer = AccountDb.getSigningOracle(credential.getSeed());
            if (signer != null) {
                otp = generateTOTP(signer, serverSeconds, period);
            }
        }
        holder.tvOtp.setText(otp);
        holder.tvTimeLeft.setText((period - serverSeconds % period) + "s");
    }

    /**
     * Application, with the organisation in brackets when there is one. Codes added from an
     * otpauth QR code have no application, so their issuer (kept as domain name) is shown.
     */
    private String getAccountText(Credentials credential) {
        String text = credential.getApplication();
        if (text == null || text.isEmpty()) {
            text = credential.getDomainName() == null ? "" : credential.getDomainName();
        }
        if (credential.getOrganisation() != null && !credential.getOrganisation().isEmpty()) {
            text = text + " (" + credential.getOrganisation() + ")";
        }
        return text;
    }

    /**
     * RFC 6238 TOTP with six digits: the HOTP value (RFC 4226) of the counter
     * floor(timeSeconds / periodSeconds), signed with an HMAC-SHA1 Mac already keyed with the
     * secret (AccountDb.getSigningOracle). For example key "12345678901234567890" (Base32
     * "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"), time 59 and period 30 give "287082".
     */
    public static String generateTOTP(Mac signer, long timeSeconds, int periodSeconds) {
        long counter = timeSeconds / periodSeconds;
        byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (counter & 0xff);
            counter >>>= 8;
        }
        byte[] hash = signer.doFinal(message);

        // Dynamic truncation: the low nibble of the last byte picks four bytes, read as a 31-bit
        // number.
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        int otp = binary % 1000000;
        return String.format(Locale.US, "%06d", otp);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvUser;
        TextView tvApp;
        TextView tvOtp;
        TextView tvTimeLeft;

        public ViewHolder(View itemView) {
            super(itemView);
            tvUser = itemView.findViewById(R.id.tv_otp_user);
            tvApp = itemView.findViewById(R.id.tv_otp_account);
            tvOtp = itemView.findViewById(R.id.tv_otp_code);
            tvTimeLeft = itemView.findViewById(R.id.tv_otp_time_left);
        }
    }
}
