/*
 * Abstract, serializable set of payment window parameters that getPaymentWindowData turns into the
 * string map DibsPayment posts as form fields. Subclasses supply the flow name through getMethod
 * and their own fields through generateFlowSpecificData. Common fields are then written over
 * those, optional ones only when set, and customOptions last without overwriting anything.
 */
package dk.dorvatec.android.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class PaymentData implements Serializable {

    /**
     * Fixed-size lists from Arrays.asList: add and remove throw UnsupportedOperationException.
     */
    public static final List<String> PAYMENT_TYPES = Arrays.asList("DK", "V-DK", "MC", "VISA", "MTRO", "DIN", "AMEX", "ELEC", "JCB");
    public static final List<String> LANGUAGES = Arrays.asList("da_DK", "sv_SE", "nb_NO", "en_UK");

    private String merchantId;
    private String currencyCode;
    private Theme theme;
    private String customThemeCSS;
    private int timeout;
    private String language;
    private URL callbackUrl;
    private URL cancelUrl;
    private boolean test;
    private String calculatedMAC;
    private Map<String, String> customOptions;

    /**
     * With these defaults (DEFAULT theme, zero timeout, false test flag, null fields),
     * getPaymentWindowData adds only version, method, merchant and currency to the flow data.
     */
    protected PaymentData(String merchantId, String currencyCode)
    {
        this.merchantId = merchantId;
        this.currencyCode = currencyCode;
        theme = Theme.DEFAULT;
        timeout = 0;
        language = null;
        callbackUrl = null;
        cancelUrl = null;
        test = false;
        calculatedMAC = null;
        customOptions = null;
    }

    /**
     * Reads the version key from a properties resource on the classpath. If the file or the key is
     * missing, or loading fails, it returns a string starting with "missing:" that names the
     * cause.
     */
    public String getVersion()
    {
        String val = "missing:no-properties-file";

        InputStream propsStream = getClass().getResourceAsStream("/dk.dorvatec.android.library.properties");

        if (propsStream != null)
        {
            try
            {
                Properties props = new Properties();
                props.load(propsStream);
                val = props.getProperty("version", "missing:no-version-key");
                return val;
            }
            catch (IOException e)
            {
                val = "missing:error-loading";
            }
            finally
            {
                try
                {
                    // Also runs after the successful return, so the stream is closed on every path
                    // where it was opened.
                    propsStream.close();
                }
                catch (IOException e)
                {
                    //nothing to do here.
                }

            }
        }
        
        return val;
    }

    public String getMerchantId()
    {
        return merchantId;
    }

    public void setMerchantId(String merchantId)
    {
        this.merchantId = merchantId;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    public Theme getTheme()
    {
        return theme;
    }

    public void setTheme(Theme theme)
    {
        this.theme = theme;
    }

    public String getCustomThemeCSS()
    {
        return customThemeCSS;
    }

    public void setCustomThemeCSS(String customThemeCSS)
    {
        this.customThemeCSS = customThemeCSS;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public URL getCallbackUrl()
    {
        return callbackUrl;
    }

    public void setCallbackUrl(URL callbackUrl)
    {
        this.callbackUrl = callbackUrl;
    }

    public URL getCancelUrl()
    {
        return cancelUrl;
    }

    public void setCancelUrl(URL cancelUrl)
    {
        this.cancelUrl = cancelUrl;
    }

    public boolean isTest()
    {
        return test;
    }

    public void setTest(boolean test)
    {
        this.test = test;
    }

    public String getCalculatedMAC()
    {
        return calculatedMAC;
    }

    public void setCalculatedMAC(String calculatedMAC)
    {
        this.calculatedMAC = calculatedMAC;
    }

    public Map<String, String> getCustomOptions()
    {
        return customOptions;
    }

    public void setCustomOptions(Map<String, String> customOptions)
    {
        this.customOptions = customOptions;
    }

    public Map<String, String> getPaymentWindowData()
    {
        // Flow data is copied first, so any key set below replaces a subclass value of the same
        // name. generateFlowSpecificData must not return null, since the HashMap copy constructor
        // throws on it.
        Map<String,String> data = new HashMap<String,String>(generateFlowSpecificData());

        data.put("version", getVersion());

        data.put("method", getMethod()); // flow specific

        data.put("merchant", getMerchantId());

        data.put("currency", getCurrencyCode());

        // The theme is sent only when set and not DEFAULT; custom CSS additionally needs the
        // CUSTOM theme.
        if ((getTheme() != null) && getTheme() != Theme.DEFAULT)
        {
            data.put("theme", getTheme().getDibsName());
        }
        
        if (getTheme() == Theme.CUSTOM && (getCustomThemeCSS() != null)) {
        	data.put("custom_theme", getCustomThemeCSS());
        }

        // For example, a timeout of 900 is sent as "900", while zero or a negative value leaves
        // the key out.
        if (getTimeout() > 0)
        {
            data.put("timeout", ""+getTimeout());
        }

        // A null or empty language leaves the lang key out.
        if (getLanguage() != null && !getLanguage().equals(""))
        {
            data.put("lang", getLanguage());
        }

        if (getCallbackUrl() != null)
        {
            data.put("callbackurl", getCallbackUrl().toExternalForm());
        }

        if (getCancelUrl() != null)
        {
            data.put("cancelurl", getCancelUrl().toExternalForm());
        }

        if (isTest())
        {
            // Only a true flag is sent, as "y"; false adds nothing.
            data.put("test", "y");
        }

        if (getCalculatedMAC() != null)
        {
            data.put("MAC", getCalculatedMAC());
        }

        if (getCustomOptions() != null)
        {
            for (String option : getCustomOptions().keySet())
            {
                // A custom option is skipped when its lower-cased name is already a key.
                // "Merchant" checks "merchant" and is dropped, while "orderId" checks "orderid"
                // and, if that is absent, is stored under "orderId".
                if (data.get(option.toLowerCase()) == null)
                {
                    data.put(option, getCustomOptions().get(option));
                }
            }
        }

        return data;
    }

    /**
     * Must return a non-null map; its entries are the base that getPaymentWindowData builds on.
     */
    protected abstract Map<String,String> generateFlowSpecificData();

    /**
     * Joins with commas and no spaces. [VISA, MC] gives "VISA,MC", a single entry gives itself,
     * and an empty list gives an empty string.
     */
    protected String formatPayTypes(List<String> payTypes)
    {
        String str = "";
        int len = payTypes.size();

        for (int i = 0; i < len; i++) {
            str += payTypes.get(i);
            if (i + 1 < len) {
                str += ",";
            }
        }

        return str;
    }

    /**
     * Its value is put under the method key of the posted data.
     */
    protected abstract String getMethod();
}
