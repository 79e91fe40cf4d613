package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The GCX command.
 * 
 * Each optional parameter can be set only once, and only before the command is built.
 * The command is built on the first request for its CLRDATA.
 */
public final class GCX extends Command {
  static final String ID = "GCX";
  
  /**
   * Transaction date (GCX_TRNDATE).
   * Always set by the constructors.
   */
  final SPE_TRNDATE date;
  
  /**
   * Transaction time (GCX_TRNTIME).
   * Always set by the constructors.
   */
  final SPE_TRNTIME time;
  
  /**
   * Transaction type (GCX_TRNTYPE).
   */
  SPE_TRNTYPE type;
  
  /**
   * Acquirer reference (GCX_ACQREF).
   */
  SPE_ACQREF acqRef;
  
  /**
   * Terminal supported application types (GCX_APPTYPE).
   */
  SPE_APPTYPE appTypes;
  
  /**
   * Supported AIDs (GCX_AIDLIST).
   */
  SPE_AIDLIST aidlist;
  
  /**
   * Transaction amount (GCX_AMOUNT)
   */
  SPE_AMOUNT amount;
  
  /**
   * Cashback amount (GCX_CASHBACK)
   */
  SPE_CASHBACK cashback;
  
  /**
   * Transaction amount currency (GCX_TRNCURR)
   */
  SPE_TRNCURR currency;
  
  /**
   * Options flags (GCX_GCXOPT)
   */
  SPE_GCXOPT options;
  
  /**
   * Masking left and right digits of PAN field (GCX_PANMASK)
   */
  SPE_PANMASK panMask;
  
  /**
   * Additional transaction data, tag-length-value-encoded (GCX_EMVDATA)
   */
  SPE_EMVDATA emvData;
  
  /**
   * Returning TLV EMV fields by tag list (GCX_TAGLIST)
   */
  SPE_TAGLIST taglist;
  
  /**
   * Operation timeout (GCX_TIMEOUT)
   */
  SPE_TIMEOUT timeout;
  
  /**
   * Display a custom message (GCX_DSPMSG)
   */
  SPE_DSPMSG dspMsg;

  /**
   * Cached CLRDATA, set once the command is built
   */
  AbecsBuffer clrdata;

  /**
   * Throws IllegalStateException if the command was already built
   * 
   * @throws IllegalStateException
   */
  private void checkCommandBuilt() throws IllegalStateException {
    // Once CLRDATA has been cached, any later change would never reach the device, so every setter
    // refuses to run after the first build.
    if (clrdata != null) {
      throw new IllegalStateException("Command already built");
    }
  }
  

  /**
   * Throws IllegalStateException if a certain property was already set
   * 
   * @throws IllegalStateException
   */
  private void checkPropertySet(Object o) throws IllegalStateException {
    // Each optional parameter may be set only once; a second call fails here instead of silently
    // replacing the first value.
    if (o != null) {
      throw new IllegalStateException("Property already set");
    }
  }
  
  
  /**
   * Builds a new GCX instance with the given date and time fields.
   * 
   * @param date - The transaction date
   * @param time - The transaction time
   */
  public GCX(String date, String time) {
    // Both constructors pass true to the base command, while GDU and GED pass false; date and time
    // are always created here, so CLRDATA always carries them.
    super(ID, true);
    this.date = new SPE_TRNDATE(date);
    this.time = new SPE_TRNTIME(time);
  }
  
  
  /**
   * Builds a new GCX instance with default date and time fields.
   */
  public GCX() {
    // Date and time come from the no-argument SPE_TRNDATE and SPE_TRNTIME constructors, not from
    // the caller.
    super(ID, true);
    this.date = new SPE_TRNDATE();
    this.time = new SPE_TRNTIME();
  }
  
  
  /**
   * Gets the transaction date.
   *
   * @return - The transaction date
   * @see SPE_TRNDATE
   */
  public String getDate() {
    return this.date.getDate();
  }
  
  
  /**
   * Gets the transaction time.
   *
   * @return - The transaction time
   * @see SPE_TRNTIME
   */
  public String getTime() {
    return this.time.getTime();
  }

  
  /**
   * Gets the transaction type.
   * 
   * @return - The transaction type (-1 if not set)
   * @see SPE_TRNTYPE
   */
  public int getType() {
    // -1 stands for "not set", so a real type of -1 cannot be told apart from an absent one.
    return (this.type == null) ? -1 : this.type.getType();
  }
  
  
  /**
   * Sets the transaction type.
   * Can only be set once.
   * 
   * @param type - The transaction type
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_TRNTYPE
   */
  public GCX setType(int type) throws IllegalStateException {
    // Both checks run before the new parameter is created, so a rejected call leaves the existing
    // field untouched.
    checkCommandBuilt();
    checkPropertySet(this.type);
    this.type = new SPE_TRNTYPE(type);
    return this;
  }
  
  
  /**
   * Gets the acquirer reference.
   *
   * @return - The acquirer reference (-1 if not set)
   * @see SPE_ACQREF
   */
  public int getAcqRef() {
    // -1 stands for "not set", as in getType.
    return (this.acqRef == null) ? -1 : this.acqRef.getAcquirerId();
  }
  
  
  /**
   * Sets the acquirer reference.
   * Can only be set once.
   * 
   * @param acqRef - The acquirer reference
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_ACQREF
   */
  public GCX setAcqRef(int acqRef) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.acqRef);
    this.acqRef = new SPE_ACQREF(acqRef);
    return this;
  }

  
  
  /**
   * Gets the set of supported application types.
   *
   * @return - The set of supported application types (null if not set)
   * @see SPE_APPTYPE
   */
  public Set<Integer> getAppTypes() {
    // Returns whatever SPE_APPTYPE hands back; null means the parameter was never set.
    return (this.appTypes == null) ? null : this.appTypes.getTypes();
  }
  
  
  /**
   * Sets the supported application types.
   * Can only be set once.
   * 
   * @param types - The list of application types
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_APPTYPE
   */
  public GCX setAppTypes(int... types) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.appTypes);
    // The varargs array is passed on as is; a call with no arguments still counts as set, and
    // later calls are refused.
    this.appTypes = new SPE_APPTYPE(types);
    return this;
  }
  
  
  /**
   * Gets the list of supported AIDs.
   *
   * @return - The list of supported AIDs (null if not set)
   * @see SPE_AIDLIST
   */
  public Set<SPE_AIDLIST.Record> getAidList() {
    return (this.aidlist == null) ? null : this.aidlist.getRecords();
  }
  
  
  /**
   * Sets the set of supported AIDs.
   * Can only be set once.
   * 
   * @param records - The supported AIDs
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_AIDLIST
   */
  public GCX setAidList(SPE_AIDLIST.Record... records) throws IllegalStateException {
    // Both setAidList overloads guard the same field, so only one form of AID list can be given
    // per command.
    checkCommandBuilt();
    checkPropertySet(this.aidlist);
    this.aidlist = new SPE_AIDLIST(records);
    return this;
  }
  
  
  /**
   * Sets the set of supported AIDs.
   * Can only be set once.
   * 
   * @param rawRecords - The list of raw AID records
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_AIDLIST
   */
  public GCX setAidList(String... rawRecords) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.aidlist);
    this.aidlist = new SPE_AIDLIST(rawRecords);
    return this;
  }
  

  /**
   * Gets the transaction amount.
   * 
   * @return - The transaction amount (-1 if not set)
   * @see SPE_AMOUNT
   */
  public long getAmount() {
    // -1 stands for "not set", as in getType.
    return (this.amount == null) ? -1 : this.amount.getAmount();    
  }
  
  
  /**
   * Sets the transaction amount.
   * Can only be set once.
   * 
   * @param amount - The transaction amount
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_AMOUNT
   */
  public GCX setAmount(long amount) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.amount);
    // Any range or format check on the amount is left to SPE_AMOUNT.
    this.amount = new SPE_AMOUNT(amount);
    return this;
  }
  
  

  /**
   * Gets the cashback amount.
   * 
   * @return - The cashback amount (-1 if not set)
   * @see SPE_CASHBACK
   */
  public long getCashback() {
    // Reads the cashback parameter and uses -1 for "not set", the same convention as getAmount.
    return (this.cashback == null) ? -1 : this.cashback.getAmount();
  }


  /**
   * Sets the cashback amount.
   * Can only be set once.
   * 
   * @param amount - The cashback amount
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_CASHBACK
   */
  public GCX setCashback(long amount) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.cashback);
    this.cashback = new SPE_CASHBACK(amount);
    return this;
  }
  
  
  /**
   * Gets the transaction amount currency.
   * 
   * @return - The transaction amount currency (null if not set)
   * @see SPE_TRNCURR
   */
  public Currency getCurrency() {
    return (this.currency == null) ? null : this.currency.getCurrency();
  }
  
  
  /**
   * Sets the transaction amount currency.
   * Can only be set once.
   * 
   * @param currencyCode - The ISO 4217 currency code as an alphabetic code
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @throws IllegalArgumentException if the requested currency code is not supported
   * @see SPE_TRNCURR
   */
  public GCX setCurrency(String currencyCode) throws IllegalStateException {
    // The built and already-set checks come before the currency lookup, so those states throw
    // IllegalStateException even for an unknown code.
    checkCommandBuilt();
    checkPropertySet(this.currency);
    SPE_TRNCURR mCurrency = SPE_TRNCURR.getInstance(currencyCode);
    // getInstance returns null for a code it does not support; this becomes
    // IllegalArgumentException and leaves the field unset, so a valid code can still be set
    // afterwards.
    if (mCurrency == null) {
      throw new IllegalArgumentException("Unsupported currency code: " + currencyCode);
    }
    this.currency = mCurrency;
    return this;
  }
  
  
  /**
   * Sets the transaction amount currency.
   * Can only be set once.
   * 
   * @param currencyCode - The ISO 4217 numeric currency code
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @throws IllegalArgumentException if the requested currency code is not supported
   * @see SPE_TRNCURR
   */
  public GCX setCurrency(int currencyCode) throws IllegalStateException {
    // Same rules as the alphabetic overload; both overloads share one field, so currency is set
    // once in either form.
    checkCommandBuilt();
    checkPropertySet(this.currency);
    SPE_TRNCURR mCurrency = SPE_TRNCURR.getInstance(currencyCode);
    if (mCurrency == null) {
      throw new IllegalArgumentException("Unsupported currency code: " + currencyCode);
    }
    this.currency = mCurrency;
    return this;
  }
  
  
  /**
   * Gets the options flags.
   * 
   * @return - The options flags, as a string (null if not set)
   * @see SPE_GCXOPT
   */
  public String getOptions() {
    return (this.options == null) ? null : this.options.getStrFlags();
  }
  
  
  /**
   * Sets the options flags.
   * Can only be set once.
   * 
   * @param options - The options flags
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_GCXOPT
   */
  public GCX setOptions(String options) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.options);
    this.options = new SPE_GCXOPT(options);
    return this;
  }
  
  
  /**
   * Gets the PAN mask.
   *
   * @return - The PAN mask (null if not set)
   * @see SPE_PANMASK
   */
  public SPE_PANMASK getPanMask() {
    // Returns the parameter object itself rather than its digit counts, unlike the other getters.
    return this.panMask;
  }
  
  
  /**
   * Sets the PAN mask.
   * Can only be set once.
   * 
   * @param leftClearDigits - The number of clear text digits of the left portion of PAN
   * @param rightClearDigits - The number of clear text digits of the right portion of PAN
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_PANMASK
   */
  public GCX setPanMask(int leftClearDigits, int rightClearDigits) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.panMask);
    // Any range check on the two digit counts is left to SPE_PANMASK.
    this.panMask = new SPE_PANMASK(leftClearDigits, rightClearDigits);
    return this;
  }


  /**
   * Gets the additional EMV tags.
   *
   * @return The additional EMV tags (null if not set)
   */
  public byte[] getEmvData() {
    return (this.emvData == null) ? null : this.emvData.getData();
  }
  
  
  /**
   * Sets the additional EMV tags.
   * Can only be set once.
   * 
   * @param data - TLV-encoded EMV tags
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_EMVDATA
   */
  public GCX setEmvData(byte[] data) throws IllegalStateException {
    // Both setEmvData overloads guard the same field, so either raw bytes or hex text can be
    // given, but not both.
    checkCommandBuilt();
    checkPropertySet(this.emvData);
    this.emvData = new SPE_EMVDATA(data);
    return this;
  }

  
  /**
   * Sets the additional EMV tags.
   * Can only be set once.
   * 
   * @param hexData - TLV-encoded EMV tags, hexadecimal-encoded
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_EMVDATA
   */
  public GCX setEmvData(String hexData) {
    // Runs the same built and already-set checks as the byte[] overload.
    checkCommandBuilt();
    checkPropertySet(this.emvData);
    this.emvData = new SPE_EMVDATA(hexData);
    return this;
  }

  
  /**
   * Gets the list of EMV tags requested for the response.
   *
   * @return - The list of EMV tags (null if not set)
   */
  public byte[] getTagList() {
    return (this.taglist == null) ? null : this.taglist.getData();
  }
  
  
  /**
   * Sets the list of EMV tags requested for the response.
   * Can only be set once.
   * 
   * @param tags - The list of requested tags
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_TAGLIST
   */
  public GCX setTagList(byte[] tags) throws IllegalStateException {
    // Both setTagList overloads guard the same field, so the tag list is set once in either form.
    checkCommandBuilt();
    checkPropertySet(this.taglist);
    this.taglist = new SPE_TAGLIST(tags);
    return this;
  }


  /**
   * Sets the list of EMV tags requested for the response.
   * Can only be set once.
   * 
   * @param hexTags - The list of requested tags, as a hexadecimal-encoded string
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_TAGLIST
   */
  public GCX setTagList(String hexTags) {
    // Runs the same built and already-set checks as the byte[] overload.
    checkCommandBuilt();
    checkPropertySet(this.taglist);
    this.taglist = new SPE_TAGLIST(hexTags);
    return this;
  }
  
  
  /**
   * Gets the operation timeout.
   * 
   * @return - The operation timeout (-1 if not set)
   * @see SPE_TIMEOUT
   */
  public int getTimeout() {
    // -1 stands for "not set", as in getType.
    return (this.timeout == null) ? -1 : this.timeout.getTimeout();
  }
  
  
  /**
   * Sets the operation timeout.
   * Can only be set once.
   * 
   * @param timeout - The operation timeout
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_TIMEOUT
   */
  public GCX setTimeout(int timeout) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.timeout);
    this.timeout = new SPE_TIMEOUT(timeout);
    return this;
  }
  
  
  /**
   * Gets the custom display message.
   * 
   * @return - The custom display message (null if not set)
   * @see SPE_DSPMSG
   */
  public String getDspMsg() {
    // The message is read back through the parameter's toString.
    return (this.dspMsg == null) ? null : this.dspMsg.toString();
  }
  
  
  /**
   * Sets the custom display message.
   * Can only be set once.
   * 
   * @param message - The message to display
   * @return - The current GCX instance
   * @throws IllegalStateException if the command was already built or the value was already set
   * @see SPE_DSPMSG
   */
  public GCX setDspMsg(String message) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(this.dspMsg);
    this.dspMsg = new SPE_DSPMSG(message);
    return this;
  }
  
  
  @Override
  public Response send(Connection connection) throws IOException {
    // The cast holds because readResponse below always wraps a raw response in GCX.Response.
    return (Response)super.send(connection);
  }
  

  @Override
  protected AbecsBuffer getCLRDATA() {
    // Builds once and caches the result; from then on the setters throw, so this cached buffer
    // always matches the fields.
    if (this.clrdata == null) {
      // Date and time always come first; the optional parameters then follow in a fixed order,
      // whatever order the setters were called in.
      AbecsBuilder builder = new AbecsBuilder(ID)
          .addParameter(this.date).addParameter(this.time);
      
      // Parameters that were never set are left out of CLRDATA.
      if (this.type != null) builder.addParameter(this.type);
      if (this.acqRef != null) builder.addParameter(this.acqRef);
      if (this.appTypes != null) builder.addParameter(this.appTypes);
      if (this.aidlist != null) builder.addParameter(this.aidlist);
      if (this.amount != null) builder.addParameter(this.amount);
      if (this.cashback != null) builder.addParameter(this.cashback);
      if (this.currency != null) builder.addParameter(this.currency);
      if (this.options != null) builder.addParameter(this.options);
      if (this.panMask != null) builder.addParameter(this.panMask);
      if (this.emvData != null) builder.addParameter(this.emvData);
      if (this.taglist != null) builder.addParameter(this.taglist);
      if (this.timeout != null) builder.addParameter(this.timeout);
      if (this.dspMsg != null) builder.addParameter(this.dspMsg);
      // The cached buffer is returned on every later call without being rebuilt.
      this.clrdata = builder.build();
    }
    
    return this.clrdata;
  }
  
  
  @Override
  public Response readResponse(Connection connection) throws IOException {
    // A null raw response is passed through as null rather than wrapped.
    br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
    return (rawResponse == null) ? null : new Response(rawResponse);
  }
  
  @Override
  public String toString() {
    // LinkedHashMap keeps this insertion order in the output, and it differs from the CLRDATA
    // order: date and time appear after currency.
    Map<String, Object> properties = new LinkedHashMap<>();
    properties.put("SPE_TRNTYPE", this.type);
    properties.put("SPE_ACQREF", this.acqRef);
    properties.put("SPE_APPTYPE", this.appTypes);
    properties.put("SPE_AIDLIST", this.aidlist);
    properties.put("SPE_AMOUNT", this.amount);
    properties.put("SPE_CASHBACK", this.cashback);
    properties.put("SPE_TRNCURR", this.currency);
    properties.put("SPE_TRNDATE", this.date);
    properties.put("SPE_TRNTIME", this.time);
    properties.put("SPE_GCXOPT", this.options);
    properties.put("SPE_PANMASK", this.panMask);
    properties.put("SPE_EMVDATA", this.emvData);
    properties.put("SPE_TAGLIST", this.taglist);
    properties.put("SPE_TIMEOUT", this.timeout);
    properties.put("SPE_DSPMSG", this.dspMsg);

    // Output looks like "<base> { SPE_TRNTYPE: (UNDEFINED), SPE_ACQREF: ... }", with a comma
    // before every entry but the first.
    StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
    int i = 0;
    for (Map.Entry<String, Object> entry : properties.entrySet()) {
      if (i > 0) sb.append(", ");
      String value;
      // Unset fields are shown as "(UNDEFINED)" instead of "null".
      if (entry.getValue() == null) {
        value = "(UNDEFINED)";
      } else {
        value = entry.getValue().toString();
        // Only the display message is quoted, so spaces or commas in it cannot be misread as entry
        // separators.
        if (entry.getValue() instanceof SPE_DSPMSG) {
          value = String.format("\"%s\"", value);
        }
      }
      sb.append(entry.getKey()).append(": ").append(value);
      i++;
    }
    sb.append(" }");
    return sb.toString();
  }
  
  
  /**
   * Parameter getter (internal)
   */
  private interface ParamGetter {
    /**
     * Lets toString list each getter lazily through a lambda.
     */
    public Parameter getParam();
  }
  
  
  /**
   * Wraps a raw device response and gives typed access to the GCX output parameters.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
    /**
     * Notification message to be displayed.
     * Only set when the response ID is NTM, null otherwise.
     */
    final String notificationMessage;
    
    Response(br.com.alvonia.gpinpad.Response rawResponse) {
      super(rawResponse);
      // The cast to Notification is made only for an NTM response; every other response ID leaves
      // the message null.
      if (this.getId().equals("NTM")) this.notificationMessage = ((Notification)rawResponse).getMessage();
      else this.notificationMessage = null;
    }
    
    
    /**
     * Gets the notification message to be displayed.
     * 
     * @return - The notification message (null if the response is not a notification)
     */
    public String getNotificationMessage() {
      return this.notificationMessage;
    }
    
    
    /**
     * Gets the card type.
     * 
     * @return - The card type (null if not found)
     * @see PP_CARDTYPE
     */
    public PP_CARDTYPE getCardType() {
      // Each getter fetches the first parameter with its numeric tag and casts it; it returns null
      // when the tag is absent.
      return (PP_CARDTYPE)this.getFirstParameter(32847);
    }
    

    /**
     * Gets the ICC status.
     * 
     * @return - The ICC status (null if not found)
     * @see PP_ICCSTAT
     */
    public PP_ICCSTAT getIccStat() {
      return (PP_ICCSTAT)this.getFirstParameter(32848);
    }

    
    /**
     * Gets the AID detailed information.
     * 
     * @return - The AID detailed information (null if not found)
     * @see PP_AIDTABINFO
     */
    public PP_AIDTABINFO getAidTabInfo() {
      return (PP_AIDTABINFO)this.getFirstParameter(32849);
    }


    /**
     * Gets the card number.
     * 
     * @return - The card number (null if not found)
     * @see PP_PAN
     */
    public PP_PAN getPAN() {
      return (PP_PAN)this.getFirstParameter(32850);
    }


    /**
     * Gets the PAN sequence number.
     * 
     * @return - The corresponding parameter (null if not found)
     * @see PP_PANSEQNO
     */
    public PP_PANSEQNO getPanSeqNo() {
      return (PP_PANSEQNO)this.getFirstParameter(32851);
    }


    /**
     * Gets track 1 inconsistencies.
     * 
     * @return - The field parameter (null if not found)
     * @see PP_TRK1INC
     */
    public PP_TRK1INC getTrack1Inc() {
      // The three track getters use tags 32833 to 32835, and the other getters use tags from 32847
      // up.
      return (PP_TRK1INC)this.getFirstParameter(32833);
    }


    /**
     * Gets track 2 inconsistencies.
     * 
     * @return - The field parameter (null if not found)
     * @see PP_TRK2INC
     */
    public PP_TRK2INC getTrack2Inc() {
      return (PP_TRK2INC)this.getFirstParameter(32834);
    }


    /**
     * Gets track 3 inconsistencies.
     * 
     * @return - The field parameter (null if not found)
     * @see PP_TRK3INC
     */
    public PP_TRK3INC getTrack3Inc() {
      return (PP_TRK3INC)this.getFirstParameter(32835);
    }


    /**
     * Gets the cardholder name.
     * 
     * @return - The cardholder name (null if not found)
     * @see PP_CHNAME
     */
    public PP_CHNAME getChName() {
      return (PP_CHNAME)this.getFirstParameter(32853);
    }


    /**
     * Gets the card label.
     * 
     * @return - The card label (null if not found)
     * @see PP_LABEL
     */
    public PP_LABEL getLabel() {
      return (PP_LABEL)this.getFirstParameter(32859);
    }


    /**
     * Gets the card issuer country code.
     * 
     * @return - The issuer country code (null if not found)
     * @see PP_ISSCNTRY
     */
    public PP_ISSCNTRY getIssuerCountryCode() {
      return (PP_ISSCNTRY)this.getFirstParameter(32860);
    }


    /**
     * Gets the card expiration date.
     * 
     * @return - The card expiration (null if not found)
     * @see PP_CARDEXP
     */
    public PP_CARDEXP getCardExpiration() {
      return (PP_CARDEXP)this.getFirstParameter(32861);
    }


    /**
     * Get the tag-length-value encoded data.
     * 
     * @return - The tag-length-value encoded data (null if not found)
     * @see PP_EMVDATA
     */
    public PP_EMVDATA getEmvData() {
      // Shares tag 32852 with GED.Response, which reads the same parameter type.
      return (PP_EMVDATA)this.getFirstParameter(32852);
    }


    /**
     * Get the device type.
     * 
     * @return - The device type (null if not available)
     * @see PP_DEVTYPE
     */
    public PP_DEVTYPE getDeviceType() {
      return (PP_DEVTYPE)this.getFirstParameter(32864);
    }
    
    @Override
    public GCX getCommand() {
      // The cast holds because GCX.readResponse builds this Response with the GCX command.
      return (GCX)super.getCommand();
    }
    

    @Override
    public String toString() {
      // Notifications are rendered by Notification's own format, not as GCX output.
      if (this.getId().equals("NTM")) {
        return new Notification(this).toString();
      }
      
      // The parameter listing is given only for a GCX response with status OK; every other case
      // falls through to the base format.
      if (this.getId().equals(GCX.ID)
          && this.getStatus() == Status.OK
          ) {
        
        // Insertion order fixes the order of the printed fields.
        Map<String, ParamGetter> map = new LinkedHashMap<>();

        // Keys are the parameter class names
        map.put(PP_CARDTYPE.class.getSimpleName(), () -> this.getCardType());
        map.put(PP_ICCSTAT.class.getSimpleName(), () -> this.getIccStat());
        map.put(PP_AIDTABINFO.class.getSimpleName(), () -> this.getAidTabInfo());
        map.put(PP_PAN.class.getSimpleName(), () -> this.getPAN());
        map.put(PP_PANSEQNO.class.getSimpleName(), () -> this.getPanSeqNo());
        map.put(PP_TRK1INC.class.getSimpleName(), () -> this.getTrack1Inc());
        map.put(PP_TRK2INC.class.getSimpleName(), () -> this.getTrack2Inc());
        map.put(PP_TRK3INC.class.getSimpleName(), () -> this.getTrack3Inc());
        map.put(PP_CHNAME.class.getSimpleName(), () -> this.getChName());
        map.put(PP_LABEL.class.getSimpleName(), () -> this.getLabel());
        map.put(PP_ISSCNTRY.class.getSimpleName(), () -> this.getIssuerCountryCode());
        map.put(PP_CARDEXP.class.getSimpleName(), () -> this.getCardExpiration());
        map.put(PP_EMVDATA.class.getSimpleName(), () -> this.getEmvData());
        map.put(PP_DEVTYPE.class.getSimpleName(), () -> this.getDeviceType());
        
        StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
        int i = 0;
        for (Map.Entry<String, ParamGetter> entry : map.entrySet()) {
          if (i > 0) sb.append(", ");
          Parameter p = entry.getValue().getParam();
          // A missing parameter is printed as "(UNDEFINED)".
          sb.append(entry.getKey()).append(": ").append((p == null) ? "(UNDEFINED)" : p);
          i++;
        }
        sb.append(" }");
        return sb.toString();
      }
      
      return super.toString();
    }    
  }
}
