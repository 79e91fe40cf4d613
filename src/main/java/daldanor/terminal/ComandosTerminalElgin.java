/*
 * Builds byte sequences for a terminal display: clearing, font size, alignment, cursor position,
 * text, and line and end markers. Every method writes its array into the shared commando field and
 * returns that same array, so each call replaces what the previous call left there.
 */
package daldanor.terminal;

public class ComandosTerminalElgin {

	/**
	 * Holds only the most recently built sequence.
	 */
	byte[] commando;

	public byte[] limpaTela(){
		commando = new byte[]{0x1b, 0x25};
		return commando;
	}
	/**
	 * tamanho keeps only its low byte, so 256 becomes 0 and 200 a negative byte.
	 */
	public byte[] tamFonte(int tamanho){
		commando = new byte[]{0x1B, 0x42,  (byte) tamanho};
		return commando;
	}
	public byte[] alinhamento(byte alinhamento){
		commando = new byte[]{0x1B, 0x2E, alinhamento};
		return commando;
	}
	/**
	 * Text is encoded with the platform default charset. A null texto makes getBytes throw; the
	 * message is printed and the previous sequence is returned, or null if none was built yet.
	 */
	public byte[] texto(String texto){
		try {
			if(texto.getBytes()!= null){
				commando = texto.getBytes();
			}
		} catch (Exception e) {
			System.out.println("Erro no Texto recebido - VP200Commands");
		}
		return commando;
	}
	public byte[] enter(){
		commando = new byte[]{0x0D};
		return commando;
	}
	public byte[] fimdeTexto(){
		commando = new byte[]{0x03};
		return commando;
	}
	/**
	 * Both coordinates are cut to their low byte.
	 */
	public byte[] posicaoCursor(int linha, int coluna){
		commando = new byte[]{0x1B, 0x2C, (byte) linha, (byte) coluna};
		return commando;
	}
	public byte[] centraliza(){
		commando = new byte[]{0x1B, 0x2E, 0x3A};
		return commando;
	}
	/**
	 * Each block starts with 0x1B then 0xF2, has two characters after two 0x0D bytes, and ends
	 * with 0x03, the same bytes enter and fimdeTexto return.
	 */
	public byte[] testeTouch() {
		commando = new byte[] {0x1B, (byte) 0xf2, '1','.','g','i','f',0x0D,0x0D,'4','4',0x03,
               		0x1B, (byte) 0xf2, '2','.','g','i','f',0x0D,0x0D,'5','5',0x03,
               		0x1B, (byte) 0xf2, '3','.','g','i','f',0x0D,0x0D,'6','6',0x03,
               		0x1B, (byte) 0xf2,'o','k','.','g','i','f',0x0D,0x0D,'7','7',0x03,
               		0x1B, (byte) 0xf2,'4','.','g','i','f',0x0D,0x0D,'8','8',0x03,
               		0x1B, (byte) 0xf2,'5','.','g','i','f',0x0D,0x0D,'9','9',0x03,
               		0x1B, (byte) 0xf2,'6','.','g','i','f',0x0D,0x0D,'a','a',0x03,
               		0x1B, (byte) 0xf2,'c','a','n','c','e','l','.','g','i','f',0x0D,0x0D,'b','b',0x03,
               		0x1B, (byte) 0xf2,'7','.','g','i','f',0x0D,0x0D,'c','c',0x03,
               		0x1B, (byte) 0xf2,'8','.','g','i','f',0x0D,0x0D,'d','d',0x03,
               		0x1B, (byte) 0xf2,'9','.','g','i','f',0x0D,0x0D,'e','e',0x03,
               		0x1B, (byte) 0xf2,'0','.','g','i','f',0x0D,0x0D,'f','f',0x03,
               		0x1b, 'B', 0x30, 0x1B, ',', 0x30, 0x35, 0x03};
		return commando;
	}
	/**
	 * Equivalent to alinhamento((byte) 0x34); centraliza is likewise alinhamento((byte) 0x3A).
	 */
	public byte[] alinhadoCentro() {
		commando = new byte [] {0x1B, 0x2e, 0x34};
		return commando;
	}
	/**
	 * Same bytes as tamFonte(0x30).
	 */
	public byte[] fonteTamNormal() {
		commando = new byte[] {0x1B, 0x42, 0x30};
		return commando;
	}
	public byte[] telaPrincipal() {
		commando = new byte[] {0x1b, (byte) 0xf3};
		return commando;
	}
}
