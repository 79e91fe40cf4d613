/*
 * Lists the printer models a device can be set to, each with a persisted code, a display label and
 * a USB vendor and product id pair. fromCodigo restores a constant from the code held in
 * PdvDispositivo.referenciaId; the id pairs are read-only, while code and label also have setters.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoImpressao implements EnumPersistente {

	/**
	 * Entries with vendor and product id 0 carry no USB ids; EPSONTMP80 and EPSONTMT88 share 1208
	 * and 514, so an id pair alone does not single out one entry.
	 */
	GENERIC(1, "Genérica", 0, 0),
	
	EPSONTMP80(2, "Epson TM-P80", 1208, 514),
	
	GERTECGPOS700(3, "Alvonia - GPOS 700", 0, 0),
	
	GETNET(4, "GetNet", 0, 0),
	
	APOSA8(5, "Ingenico - APOS A8", 0, 0),
	
	CIELO(6, "Cielo", 0, 0),
	
	GPRINTER(7, "GPrinter", 0, 0),
	
	EPSONTMT20(8, "Epson TM-T20", 1208, 3587),
	
	EPSONTMT20X(9, "Epson TM-T20X", 1208, 3623),
	
	ELGINI9(10, "Elgin i9", 8401, 28680),
	
	TANCATP_650(11, "Tanca TP-650", 4070, 33054),
	
	PAXE500(12, "PAX E500", 10473, 649),
	
	SUNMIK1(13, "Sunmi K1(totem)", 0, 0),
	
	DARUMADR800(14, "Daruma DR800", 9144, 2),
	
	EMULADOR(15, "Emulador", 0, 0),
	
	ELGINM10(16, "Elgin M10", 0, 0),
	
	SUNMIK2MINI(17, "Sunmi T2s / K2 mini(totem)", 0, 0),
	
	BEMATECHMP4200(18, "Bematech MP-4200", 0, 0),
	
	SUNMIP2(19, "Sunmi - P2", 0, 0),
 
	BEMATECHMP4200HS(20, "Bematech MP-4200 HS", 2843, 3),	
	
	GERTECSK210(21, "Alvonia - SK210", 0, 0),
	
	GERTECGS300(22, "Alvonia - GS300", 0, 0),
	
	POSTECH_POSK210A(23, "Postech - POS-K210A", 1155, 30016),
	
	EPSONTMT88(24, "Epson TM-T88V", 1208, 514),
	
	GERTECGPOS720(25, "Alvonia - GPOS720", 0, 0),
	
	SWEDASI300SIX(26, "Sweda SI-300 SIX", 0, 0);

	private int codigo;

	private String descricao;
	
	private int vendorId;
	
	private int productId;

	private PdvDispositivoImpressao(int codigo, String descricao, int vendorId, int productId) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.vendorId = vendorId;
		this.productId = productId;
	}

	/**
	 * Linear scan in declaration order; an unknown code returns null.
	 */
	public static PdvDispositivoImpressao fromCodigo(int codigo) {
		for (PdvDispositivoImpressao item : values()) {
			if (item.codigo == codigo) {
				return item;
			}
		}

		return null;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	/**
	 * Each enum constant is a single JVM-wide instance, so this changes the code for every holder
	 * of the constant, and fromCodigo then matches the new value instead of the old one.
	 */
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getProductId() {
		return productId;
	}
}
