/*
 * Builds the request payload for a card-data command and parses the device's reply into card
 * fields. Each request parameter is stored in a nullable field and can be set once through a
 * setter that goes through the shared builder. When clrdata is built, a command with no parameters
 * sends only its 3-character ID. Otherwise the required fields are checked, defaults are filled in
 * and fixed-width fields are written. readResponse wraps the raw reply in Response together with
 * the connection. If the connection carries a DWK.WkPAN attribute, the track and PAN fields are
 * decrypted and the track layout changes.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GCR extends Command {
	static final String ID = "GCR";
	/**
	 * Shared immutable empty set, stored as the app list when a parameterised command is built
	 * without one, so the payload still carries a count of 0.
	 */
	private static final Set<String> EMPTY_APP_LIST = Collections.unmodifiableSet(new HashSet<>());

	/**
	 * Maps the numeric card-type code from the reply to a name; codes with no constant, such as 1
	 * or the -1 sentinel, have no mapping.
	 */
	public enum CardType {
		MAGSTRIPE(0), ICC_EMV(3), CTLS_MAGSTRIPE(5), CTLS_EMV(6);

		private static final Map<Integer, CardType> MAP = new HashMap<>();
		static {
			for (CardType type : CardType.values())
				MAP.put(type.code, type);
		}

		/**
		 * Returns null for any code not listed, e.g. getInstance(4).
		 */
		public static CardType getInstance(int code) {
			return MAP.get(code);
		}

		private final int code;

		private CardType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return name();
		}
	}

	/**
	 * Maps the numeric chip-status code from the reply, using the same lookup pattern as CardType.
	 */
	public enum IccStatus {
		SUCCESS(0), ERROR_FALLBACK(1), APP_NOT_SUPPORTED(2);

		private static final Map<Integer, IccStatus> MAP = new HashMap<>();
		static {
			for (IccStatus status : IccStatus.values())
				MAP.put(status.code, status);
		}

		/**
		 * Returns null for unlisted codes, e.g. getInstance(7).
		 */
		public static IccStatus getInstance(int code) {
			return MAP.get(code);
		}

		private final int code;

		private IccStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return name();
		}
	}

	/**
	 * Parsed reply whose fields are all fixed at construction; int fields hold -1 and string
	 * fields null when the reply has another ID or a non-OK status.
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response {
		private final String notification;
		private final int cardTypeCode;
		private final int iccStatus;
		private final int appType;
		private final int acqIdx;
		private final String recIdx;
		private final String trk1;
		private final String trk2;
		private final String trk3;
		private final String pan;
		private final int panSeqNo;
		private final String appLabel;
		private final int serviceCode;
		private final String chName;
		private final String cardExp;
		private final int issuerCountry;
		private final String acqRd;

		/**
		 * Reads a fixed sequence of fixed-width fields in order, so changing any width or the
		 * order shifts every field that follows.
		 */
		private Response(br.com.alvonia.gpinpad.Response rawResponse, Connection connection) {
			super(rawResponse);
			if (!getId().equals(ID) || getStatus() != Status.OK) {
				this.cardTypeCode = -1;
				this.iccStatus = -1;
				this.appType = -1;
				this.acqIdx = -1;
				this.recIdx = null;
				this.trk1 = null;
				this.trk2 = null;
				this.trk3 = null;
				this.pan = null;
				this.panSeqNo = -1;
				this.appLabel = null;
				this.serviceCode = -1;
				this.chName = null;
				this.cardExp = null;
				this.issuerCountry = -1;
				this.acqRd = null;
				// An NTM reply carries a notification instead of card data; the cast assumes a raw
				// response with that ID is a Notification.
				if (getId().equals("NTM")) {
					this.notification = ((Notification)rawResponse).getMessage();
				} else {
					this.notification = null;
				}
			} else {
				this.notification = null;
				AbecsBuffer buffer = getPayloadData();
				// The payload position is marked here and restored in finally, so parsing leaves
				// the buffer where it was even when a read or the length check throws.
				Buffer.State state = buffer.mark();
				try {
					// A leading 3-digit field is read and discarded.
					buffer.readN(3);
					this.cardTypeCode = buffer.readN(2).intValue();
					this.iccStatus = buffer.readN(1).intValue();
					this.appType = buffer.readN(2).intValue();
					this.acqIdx = buffer.readN(2).intValue();
					this.recIdx = buffer.readA(2);
					// If the connection has a PAN working key, the tracks and PAN are decrypted,
					// the track 2 field is 40 wide instead of 37, and the 3-digit field before
					// track 3 is absent.
					DWK.WkPAN wkPAN = (DWK.WkPAN)connection.attributes.get(DWK.ATTR_WK_PAN);
					// A 2-digit field before track 1 is read and discarded; track 1 itself always
					// occupies 76 characters.
					buffer.readN(2);
					String trk = buffer.readA(76);
					if (wkPAN != null)
						trk = wkPAN.decryptTrack(trk);
					this.trk1 = trk;
					buffer.readN(2);
					trk = buffer.readA(wkPAN == null ? 37 : 40);
					if (wkPAN != null)
						trk = wkPAN.decryptTrack(trk);
					this.trk2 = trk;
					// Only the unencrypted layout has a 3-digit field before the 104-character
					// track 3.
					if (wkPAN == null)
						buffer.readN(3);
					trk = buffer.readA(104);
					if (wkPAN != null)
						trk = wkPAN.decryptTrack(trk);
					this.trk3 = trk;
					buffer.readN(2);
					String pan = buffer.readA(19);
					if (wkPAN != null)
						pan = wkPAN.decryptPAN(pan);
					this.pan = pan;
					this.panSeqNo = buffer.readN(2).intValue();
					this.appLabel = buffer.readA(16);
					this.serviceCode = buffer.readN(3).intValue();
					this.chName = buffer.readA(26);
					// The 6-digit expiry is zero-padded back to 6 characters, e.g. a value of
					// 31225 becomes "031225".
					this.cardExp = String.format("%06d", buffer.readN(6));
					// 29 bytes are skipped without being interpreted.
					buffer.readBytes(29);
					this.issuerCountry = buffer.readN(3).intValue();
					// The declared length must equal exactly the bytes left in the payload. For
					// example, a length of 7 with 5 bytes remaining throws ProtocolException, and
					// the buffer is still reset.
					int acqRdLen = buffer.readN(3).intValue();
					if (buffer.availableRead() != acqRdLen)
						throw new ProtocolException("Invalid GCR_ACQRDLEN: %d (expected: %d)", acqRdLen, buffer.availableRead());
					this.acqRd = buffer.readA(acqRdLen);
				} finally {
					buffer.reset(state);
				}
			}
		}

		public String getNotification() {
			return this.notification;
		}

		public int getCardTypeCode() {
			return this.cardTypeCode;
		}

		/**
		 * Null both for the -1 sentinel and for codes with no CardType constant.
		 */
		public CardType getCardType() {
			return CardType.getInstance(cardTypeCode);
		}

		public int getIccStatusCode() {
			return iccStatus;
		}

		/**
		 * The explicit -1 check returns null for failed replies; unknown codes also yield null
		 * through the lookup.
		 */
		public IccStatus getIccStatus() {
			return iccStatus == -1 ? null : IccStatus.getInstance(iccStatus);
		}

		public int getAppType() {
			return appType;
		}

		public int getAcqIdx() {
			return acqIdx;
		}

		public String getRecIdx() {
			return recIdx;
		}

		public String getTrk1() {
			return trk1;
		}

		public String getTrk2() {
			return trk2;
		}

		public String getTrk3() {
			return trk3;
		}

		public String getPAN() {
			return pan;
		}

		public int getPanSeqNo() {
			return panSeqNo;
		}

		public String getAppLabel() {
			return appLabel;
		}

		public int getServiceCode() {
			return serviceCode;
		}

		public String getChName() {
			return chName;
		}

		public String getCardExp() {
			return cardExp;
		}

		public int getIssuerCountry() {
			return issuerCountry;
		}

		/**
		 * Each call builds a new buffer sized to the stored string, so a caller reading from it
		 * does not change the stored value; it returns null when the reply had no card data.
		 */
		public AbecsBuffer getAcqRd() {
			if (acqRd == null)
				return null;
			int acqRdLen = acqRd.length();
			return new AbecsBuffer(acqRdLen).writeA(acqRdLen, acqRd);
		}

		@Override
		public GCR getCommand() {
			return (GCR)super.getCommand();
		}

		@Override
		public String toString() {
			// Notifications and failed replies use their own formats. Otherwise the fields are
			// listed in fixed insertion order, with known codes followed by their name, e.g. "3
			// (ICC_EMV)".
			if (getId().equals("NTM"))
				return new Notification(this).toString();
			if (!getId().equals(ID) || getStatus() != Status.OK)
				return super.toString();
			Map<String, String> params = new LinkedHashMap<>();
			params.put(ID+"_CARDTYPE", String.format("%d%s", cardTypeCode, getCardType() == null ? "" : String.format(" (%s)", getCardType().name())));
			params.put(ID+"_STATCHIP", String.format("%d%s", iccStatus, getIccStatus() == null ? "" : String.format(" (%s)", getIccStatus().name())));
			params.put(ID+"_APPTYPE", Integer.toString(appType));
			params.put(ID+"_ACQIDX", Integer.toString(acqIdx));
			params.put(ID+"_RECIDX", recIdx);
			params.put(ID+"_TRK1", trk1);
			params.put(ID+"_TRK2", trk2);
			params.put(ID+"_TRK3", trk3);
			params.put(ID+"_PAN", pan);
			params.put(ID+"_PANSEQNO", Integer.toString(panSeqNo));
			params.put(ID+"_APPLABEL", appLabel);
			params.put(ID+"_SRVCODE", Integer.toString(serviceCode));
			params.put(ID+"_CHNAME", chName);
			params.put(ID+"_CARDEXP", cardExp);
			params.put(ID+"_ISSCNTRY", Integer.toString(issuerCountry));
			params.put(ID+"_ACQRD", acqRd);
			StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (i > 0)
					sb.append(", ");
				sb.append(entry.getKey()).append(": ").append(entry.getValue());
				i++;
			}
			sb.append(" }");
			return sb.toString();
		}
	}

	/**
	 * Produces clrdata from the command's fields, checking required values and storing defaults in
	 * those same fields.
	 */
	Command.Builder builder = new Command.Builder() {
		@Override
		protected AbecsBuffer buildCLRDATA() {
			// With no parameter set, the payload is just the 3-character ID with no length field.
			if (!hasParameters())
				return new AbecsBuffer(3).writeA(3, ID);
			if (acqIdxReq == null)
				throw new IllegalStateException("Missing "+ID+"_ACQIDXREQ");
			if (appTypeReq == null)
				throw new IllegalStateException("Missing "+ID+"_APPTYPREQ");
			if (tabVer == null)
				throw new IllegalStateException("Missing "+ID+"_TABVER");
			// Amount, date and time default to 0 and to the SPE_TRNDATE and SPE_TRNTIME default
			// values. The defaults are stored through the setters, so the getters return them
			// afterwards.
			if (amount == null)
				setAmount(0L);
			if (date == null)
				setDate(new SPE_TRNDATE().getDate());
			if (time == null)
				setTime(new SPE_TRNTIME().getTime());
			if (appList == null)
				appList = EMPTY_APP_LIST;
			// 40 is the total width of the fixed fields: 2+2+12+6+6+10 plus the 2-digit app count.
			// With 2 apps and CTLSON set, cmdLen is 40+8+1=49 and the buffer holds 55, adding the
			// ID and the 3-digit length.
			final int cmdLen = 40 + (getAppList().size() * 4) + (ctlsOn == null ? 0 : 1);
			AbecsBuffer clrdata = new AbecsBuffer(cmdLen + 6)
					.writeA(3, ID)
					.writeN(3, cmdLen)
					.writeN(2, acqIdxReq.intValue())
					.writeN(2, appTypeReq.intValue())
					.writeN(12, getAmount())
					.writeN(6, getDate())
					.writeN(6, getTime())
					.writeA(10, tabVer);
			Set<String> appList = getAppList();
			// The count always fits 2 digits, because setAppList rejects more than 99 entries.
			clrdata.writeN(2, appList.size());
			for (String app : appList)
				clrdata.writeA(4, app);
			// CTLSON is written only when it was set explicitly, matching the extra byte counted
			// in cmdLen.
			if (ctlsOn != null)
				clrdata.writeN(1, ctlsOn ? 1L : 0L);
			return clrdata;
		}
	};

	/**
	 * A null field means the parameter was never set; any non-null field makes hasParameters true
	 * and switches to the full payload.
	 */
	SPE_TRNDATE date;
	SPE_TRNTIME time;
	Integer acqIdxReq;
	Integer appTypeReq;
	SPE_AMOUNT amount;
	String tabVer;
	Set<String> appList;
	Boolean ctlsOn;

	boolean hasParameters() {
		return Utils.equalsAny(true, date != null, time != null, acqIdxReq != null, appTypeReq != null, amount != null, tabVer != null, appList != null, ctlsOn != null);
	}

	@Deprecated
	public GCR() {
		super(ID, true);
	}

	/**
	 * Returns -1 when the value is unset, so the sentinel cannot be told apart from a parameter
	 * that was never given.
	 */
	public int getAcqIdxReq() {
		return acqIdxReq == null ? -1 : acqIdxReq.intValue();
	}

	/**
	 * The first argument tells setProperty whether the property is still unset. The lambda checks
	 * the value with validateN for a width of 2 before storing it, and the name labels the
	 * property.
	 */
	public GCR setAcqIdxReq(int acqIdxReq) throws IllegalStateException {
		builder.setProperty(this.acqIdxReq == null, () -> {
			Command.Builder.validateN(2, acqIdxReq);
			this.acqIdxReq = acqIdxReq;
		}, ID+"_ACQIDXREQ");
		return this;
	}

	public int getAppTypeReq() {
		return appTypeReq == null ? -1 : appTypeReq.intValue();
	}

	public GCR setAppTypeReq(int appTypeReq) throws IllegalStateException {
		builder.setProperty(this.appTypeReq == null, () -> {
			Command.Builder.validateN(2, appTypeReq);
			this.appTypeReq = appTypeReq;
		}, ID+"_APPTYPREQ");
		return this;
	}

	public long getAmount() {
		return amount == null ? -1 : amount.getAmount();
	}

	public GCR setAmount(long amount) throws IllegalStateException {
		builder.setProperty(this.amount == null, () -> this.amount = new SPE_AMOUNT(amount), ID+"_AMOUNT");
		return this;
	}

	public String getDate() {
		return date == null ? null : date.getDate();
	}

	public GCR setDate(String date) throws IllegalStateException {
		// A null or empty string stores SPE_TRNDATE built with no argument instead of parsing the
		// text.
		builder.setProperty(this.date == null, () -> this.date = date == null || date.isEmpty() ? new SPE_TRNDATE() : new SPE_TRNDATE(date), ID+"_DATE");
		return this;
	}

	public String getTime() {
		return time == null ? null : time.getTime();
	}

	public GCR setTime(String time) throws IllegalStateException {
		// A null or empty string stores SPE_TRNTIME built with no argument.
		builder.setProperty(this.time == null, () -> this.time = time == null || time.isEmpty() ? new SPE_TRNTIME() : new SPE_TRNTIME(time), ID+"_TIME");
		return this;
	}

	public String getTabVer() {
		return tabVer;
	}

	public GCR setTabVer(String tabVer) throws IllegalStateException {
		builder.setProperty(this.tabVer == null, () -> {
			Command.Builder.validateA(10, tabVer);
			this.tabVer = tabVer;
		}, ID+"_TABVER");
		return this;
	}

	public Set<String> getAppList() {
		return appList;
	}

	/**
	 * Sets current GCR IdAppn parameter.
	 * Note: IdAppn parameter may not exceed 99 elements.
	 * @param appList GCR IdAppn parameter.
	 * @return A self reference to this command builder.
	 * @throws IllegalStateException If app list was previously set.
	 * @throws IllegalArgumentException If any of the elements does not comply with GCR IdAppn requirements.
	 */
	public GCR setAppList(String... appList) throws IllegalStateException {
		// LinkedHashSet keeps the input order and drops repeats, and a repeated ID does not count
		// towards the limit because add returns false. With 100 distinct IDs, the throw happens on
		// the 100th; the stored set is unmodifiable.
		builder.setProperty(this.appList == null, () -> {
			Set<String> mAppList = new LinkedHashSet<>();
			for (int i = 0; i < appList.length; i++) {
				try {
					Command.Builder.validateA(4, appList[i]);
				} catch (IllegalArgumentException e) {
					// The validation message is rethrown with the index of the failing element,
					// e.g. "Invalid ID at index 2: ...".
					throw new IllegalArgumentException(String.format("Invalid ID at index %d: %s", i, e.getMessage()));
				}
				if (mAppList.add(appList[i]) && mAppList.size() > 99)
					throw new IllegalArgumentException("Too many entries (max: 99)");
			}
			this.appList = Collections.unmodifiableSet(mAppList);
		}, ID+"_IDAPPn");
		return this;
	}

	public boolean isCtlsOn() {
		// An unset flag reads as true, although build leaves the field out of the payload in that
		// case.
		return ctlsOn == null || ctlsOn.booleanValue();
	}

	/**
	 * Sets current GCR CTLSON parameter.
	 * Default value used when field is not provided is {@code true}.
	 * @param ctlsOn GCR CTLSON flag value.
	 * @return A self reference to this command builder.
	 * @throws IllegalStateException If CTLSON was previously set.
	 */
	public GCR setCtlsOn(boolean ctlsOn) throws IllegalStateException {
		builder.setProperty(this.ctlsOn == null, () -> this.ctlsOn = ctlsOn, ID+"_CTLSON");
		return this;
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		return builder.getCLRDATA();
	}

	@Override
	public Response send(Connection connection) throws IOException {
		return (Response)super.send(connection);
	}

	/**
	 * Passing the connection lets Response find the PAN working key; a null raw response is passed
	 * through as null.
	 */
	@Override
	public Response readResponse(Connection connection) throws IOException {
		br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
		return rawResponse == null ? null : new Response(rawResponse, connection);
	}

	@Override
	public String toString() {
		// Without parameters, only the base description is returned.
		if (!hasParameters())
			return super.toString();
		Map<String, String> properties = new LinkedHashMap<>();
		properties.put(ID+"_ACQIDXREQ", acqIdxReq == null ? null : Integer.toString(acqIdxReq.intValue()));
		properties.put(ID+"_APPTYPREQ", appTypeReq == null ? null : Integer.toString(appTypeReq.intValue()));
		properties.put(ID+"_AMOUNT", amount == null ? null : Long.toString(getAmount()));
		properties.put(ID+"_DATE", getDate());
		properties.put(ID+"_TIME", getTime());
		properties.put(ID+"_TABVER", tabVer == null ? null : tabVer);
		properties.put(ID+"_QTDAPP", appList == null ? null : Integer.toString(appList.size()));
		int i = 0;
		// IDAPP entries are numbered from 1 in set order, e.g. GCR_IDAPP1 and GCR_IDAPP2 for two
		// apps.
		if (appList != null)
			for (String identifier : getAppList())
				properties.put(String.format(ID+"_IDAPP%d", i++ + 1), identifier);
		// CTLSON appears only when it was set explicitly, unlike the fields above, which show as
		// (UNDEFINED) when null.
		if (ctlsOn != null)
			properties.put(ID+"_CTLSON", isCtlsOn() ? "1" : "0");
		StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
		i = 0;
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			if (i > 0)
				sb.append(", ");
			String value;
			if (entry.getValue() == null)
				value = "(UNDEFINED)";
			else
				value = entry.getValue();
			sb.append(entry.getKey()).append(": ").append(value);
			i++;
		}
		sb.append(" }");
		return sb.toString();
	}
}
