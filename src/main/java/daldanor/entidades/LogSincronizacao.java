/*
 * Queue entry carrying a byte payload plus its point-of-sale link, type, timestamp and free-text
 * fields. compactaConteudo gzip-compresses the payload in place and sets compactado.
 * getConteudoDescompactaZip returns the expanded bytes but leaves the stored array and the flag
 * untouched. The Pdv is loaded lazily from pdvId and cached in a transient field, so only the id
 * travels with the entity.
 */
package daldanor.entidades;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Entry of the upload queue to the Pdv Server (movement); conteudo holds the serialized record, gzip-compressed before it is sent.
 */
public class LogSincronizacao extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private int pdvId;
    /**
     * Cache for getPdv. It is transient, so serialization skips it and only pdvId carries the
     * link.
     */
    private transient Pdv pdv;
    private Long idReferencia;
    private LogSincronizacaoTipo tipo;
    private Date dataHora;
    private byte[] conteudo;
    private boolean compactado;
    private String complemento;
    private String logTexto;

    public int getPdvId() {
        return pdvId;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public Pdv getPdv() {
        // Reloads when the cache is empty, unsaved or stale: with pdvId 3 and a cached Pdv of id
        // 5, find(3) replaces it. A pdvId of 0 or less never triggers a lookup and returns
        // whatever is cached.
        if (pdvId > 0 && (pdv == null || pdv.getId() == null || pdvId != pdv.getId())) {
            pdv = Dao.getDao(PdvDao.class).find(pdvId);
        }
        return pdv;
    }

    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        // Keeps pdvId in step with the object; a null or unsaved Pdv sets it to 0.
        this.pdvId = pdv != null && pdv.getId() != null ? pdv.getId() : 0;
    }

    public Long getIdReferencia() {
        return idReferencia;
    }

    public void setIdReferencia(Long idReferencia) {
        this.idReferencia = idReferencia;
    }

    public LogSincronizacaoTipo getTipo() {
        return tipo;
    }

    public void setTipo(LogSincronizacaoTipo tipo) {
        this.tipo = tipo;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public byte[] getConteudo() {
        return conteudo;
    }

    public void setConteudo(byte[] conteudo) {
        this.conteudo = conteudo;
    }

    public boolean isCompactado() {
        return compactado;
    }

    public void setCompactado(boolean compactado) {
        this.compactado = compactado;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getLogTexto() {
        return logTexto;
    }

    public void setLogTexto(String logTexto) {
        this.logTexto = logTexto;
    }

    public void compactaConteudo() {
        // Content that is already compressed or absent is left as is, so repeated calls are
        // harmless.
        if (compactado || conteudo == null) {
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The gzip stream must be closed before bos is read, because closing writes the gzip
            // trailer; bytes taken earlier would be incomplete.
            try (GZIPOutputStream zip = new GZIPOutputStream(bos)) {
                zip.write(conteudo);
            }
            conteudo = bos.toByteArray();
            compactado = true;
        } catch (IOException e) {
            // The IOException is wrapped in the unchecked ApplicationException.
            throw new ApplicationException(e);
        }
    }

    public byte[] getConteudoDescompactaZip() {
        // Uncompressed or null content is returned as the same array, not a copy.
        if (!compactado || conteudo == null) {
            return conteudo;
        }
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(conteudo))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads 8 KB chunks until the stream reports end of data (-1). A corrupt payload
            // surfaces as an IOException, which is wrapped below.
            while ((n = zip.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }
}
