/*
 * javax.usb implementation: opening searches the USB tree for a device matching the vendor and
 * product ids, claims its first interface and records one OUT and one IN endpoint. Each write or
 * read opens the endpoint's pipe, submits one synchronous transfer and closes the pipe again. A
 * missing endpoint or a disconnect makes the call run openPort again.
 */
package daldanor.portas;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbEndpointDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfacePolicy;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotClaimedException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;

public class DaldanorPortUSBImpl extends DaldanorPort {

    private short vendorId;
    private short productId;
    private String description;

    private UsbEndpoint usbEndpointWrite;
    private UsbEndpoint usbEndpointRead;
    private UsbInterface usbInterface;

    /**
     * The ids are narrowed to short to match the descriptor fields, e.g. 0x8086 becomes a negative
     * short that still compares equal to the descriptor's value.
     */
    public DaldanorPortUSBImpl(String description, int vendorId, int productId) {
        this.description = description;
        this.vendorId = (short) vendorId;
        this.productId = (short) productId;
    }

    @Override
    protected void doOpenPort() {
        UsbDevice device;
        try {
            device = findUsb(UsbHostManager.getUsbServices().getRootUsbHub());
        } catch (UsbException e) {
            throw new UserException("Erro localizando USB: " + this.description + ", vendor=" + this.vendorId + ", product=" + this.productId, e);
        }

        if (device != null) {
            DaldanorLogger.logDebugger(TagPdv.CONF_USB, "USB device to open = " + device.toString());
            UsbConfiguration configuration = device.getActiveUsbConfiguration();
            // Only interface 0 of the active configuration is used.
            this.usbInterface = configuration.getUsbInterface((byte) 0);
            if (!usbInterface.isClaimed()) {
                try {
                    // Returning true asks javax.usb to take the interface even if another driver
                    // holds it. A claim failure is only printed, and the endpoints are still
                    // looked up.
                    usbInterface.claim(new UsbInterfacePolicy() {
                        @Override
                        public boolean forceClaim(UsbInterface usbInterface) {
                            return true;
                        }
                    });
                } catch (UsbNotActiveException | UsbDisconnectedException | UsbException e) {
                    e.printStackTrace();
                }
            }

            List<?> eps = usbInterface.getUsbEndpoints();
            // If an interface has several endpoints in one direction, the last one listed is kept.
            for (Object ep : eps) {
                UsbEndpoint usbEndpoint = (UsbEndpoint) ep;
                UsbEndpointDescriptor desc = usbEndpoint.getUsbEndpointDescriptor();
                if (usbEndpoint.getDirection() == UsbConst.ENDPOINT_DIRECTION_OUT) {
                    usbEndpointWrite = usbInterface.getUsbEndpoint(desc.bEndpointAddress());
                } else if (usbEndpoint.getDirection() == UsbConst.ENDPOINT_DIRECTION_IN) {
                    usbEndpointRead = usbInterface.getUsbEndpoint(desc.bEndpointAddress());
                }
            }
        } else {
            // openPort catches this as an ApplicationException and only logs it, leaving the
            // endpoints null so later reads and writes retry the open.
            throw new ApplicationException("Dispositivo " + this.description + " + vendor=" + this.vendorId + ", product=" + this.productId + " USB não encontrada");
        }
    }

    @Override
    protected void doClosePort() {
        try {
            this.usbInterface.release();
        } catch (UsbNotActiveException | UsbDisconnectedException | UsbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean doWriteBytes(byte[] bytes) {
        try {
            // Opens lazily: if the earlier open failed, one more attempt is made here, and the
            // write reports false if the endpoint is still missing.
            if (this.usbEndpointWrite == null) {
                openPort();
                if (this.usbEndpointWrite == null) {
                    return false;
                }
            }
            UsbPipe pipe = usbEndpointWrite.getUsbPipe();
            if (!pipe.isOpen()) {
                pipe.open();
            }
            // syncSubmit returns only after the transfer finishes, so the caller holds the port
            // lock for the whole transfer.
            pipe.syncSubmit(bytes);
            if (pipe.isOpen()) {
                pipe.close();
            }
            return true;
        } catch (UsbNotActiveException | UsbNotClaimedException | UsbNotOpenException | IllegalArgumentException | UsbDisconnectedException | UsbException e) {
            // On disconnect the device is searched for and reopened before false is returned.
            if (e instanceof UsbDisconnectedException) {
                openPort();
            }
            DaldanorLogger.error(e);
            return false;
        }
    }

    @Override
    protected byte[] doReadBytes() {
        try {
            if (this.usbEndpointRead == null) {
                openPort();
                if (this.usbEndpointRead == null) {
                    return null;
                }
            }
            UsbPipe pipeRead = usbEndpointRead.getUsbPipe();
            if (!pipeRead.isOpen()) {
                pipeRead.open();
            }
            // One read returns at most 64 bytes; a transfer of 0 bytes is reported as null, i.e.
            // no data.
            byte[] bufferAux = new byte[64];
            int read = pipeRead.syncSubmit(bufferAux);
            if (pipeRead.isOpen()) {
                pipeRead.close();
            }
            if (read == 0) {
                return null;
            }
            return Arrays.copyOf(bufferAux, read);
        } catch (UsbNotActiveException | UsbNotClaimedException | UsbDisconnectedException | UsbException e) {
            if (e instanceof UsbDisconnectedException) {
                openPort();
            }
            DaldanorLogger.error(e);
            return null;
        }
    }

    /**
     * Depth-first search: a hub's subtree is searched fully before the hub's later siblings, and
     * the first device whose vendor and product both match is returned.
     */
    private UsbDevice findUsb(UsbHub hub) {
        UsbDevice launcher = null;
        for (Iterator<?> i = hub.getAttachedUsbDevices().iterator(); i.hasNext();) {
            UsbDevice device = (UsbDevice) i.next();
            if (device.isUsbHub()) {
                launcher = findUsb((UsbHub) device);
                if (launcher != null) {
                    return launcher;
                }
            } else {
                UsbDeviceDescriptor desc = device.getUsbDeviceDescriptor();
                DaldanorLogger.logDebugger(TagPdv.CONF_USB, "VendorId = " + desc.idVendor() + " / productId = " + desc.idProduct());
                if (desc.idVendor() == vendorId && desc.idProduct() == productId) {
                    DaldanorLogger.logDebugger(TagPdv.CONF_USB, "USB encontrada VendorId = " + desc.idVendor() + " / productId = " + desc.idProduct() + " / name = " + description);
                    return device;
                }
            }
        }
        return null;
    }

}
