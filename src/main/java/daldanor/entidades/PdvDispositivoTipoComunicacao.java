/*
 * Lists how a device is connected (serial, USB, network, Bluetooth, integrated or through a
 * library), each with a persisted code and label. PdvDispositivo checks BIBLIOTECA to append
 * nomeBiblioteca to its reference text.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoTipoComunicacao implements EnumPersistente{
    
    SERIAL(1, "Serial(RS232)"),
    
    USB(2, "Usb"),
    
    REDE(3, "Rede"),
    
    BLUETOOTH(4, "Bluetooth"),
    
    INTEGRADO(5, "Integrado"),
    
    BIBLIOTECA(6, "Biblioteca");
    
    private int codigo;
    
    private String descricao;
    
    private PdvDispositivoTipoComunicacao(int codigo, String descricao){
        this.codigo = codigo;
        this.descricao = descricao;
    }
    
    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
    
    /**
     * Linear scan; any code outside 1 to 6 returns null.
     */
    public static PdvDispositivoTipoComunicacao fromCodigo(int codigo) {
        for (PdvDispositivoTipoComunicacao item : values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }
        return null;
    }
    
}
